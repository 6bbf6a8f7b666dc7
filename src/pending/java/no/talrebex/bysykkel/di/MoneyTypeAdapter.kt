package no.talrebex.bysykkel.di

import e.a.a.h.c_2
import e.a.a.h.d_2

internal class MoneyTypeAdapter : c_2<Double> {
  override fun a(value: Double): d_2<*> = encodeDouble(value)

  /**
   * Parsed from the value's string form. A non-numeric value throws NumberFormatException.
   */
  override fun b(value: d_2<*>) = "${value.b}".toDouble()

  fun encodeDouble(cents: Double): d_2<String> = d_2.g_2("")
}
