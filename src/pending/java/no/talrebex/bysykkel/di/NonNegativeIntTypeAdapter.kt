package no.talrebex.bysykkel.di

import e.a.a.h.c_2
import e.a.a.h.d_2

internal class NonNegativeIntTypeAdapter : c_2<Int> {
  override fun a(value: Int): d_2<*> = encodeInt(value)

  /**
   * Parsed from the string form. Values that are not integers, or that overflow an Int, throw
   * NumberFormatException.
   */
  override fun b(value: d_2<*>): Int = "${value.b}".toInt()

  fun encodeInt(nonNegativeInt: Int): d_2<Number> = d_2.f_2(nonNegativeInt)
}
