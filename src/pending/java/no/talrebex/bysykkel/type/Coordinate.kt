package no.talrebex.bysykkel.type

import e.a.a.h.k_2
import e.a.a.h.l_2
import e.a.a.h.v.f_2
import e.a.a.h.v.g_2

/**
 * A util type for a GPS coordinate
 */
data class Coordinate(
  val lat: k_2<Double> = k_2.a(),
  val lng: k_2<Double> = k_2.a()
) : l_2 {
  override fun a(): f_2 = object : f_2 {
    override fun a(writer: g_2) {
      // Only fields flagged as set are written, so an unset coordinate is left out of the input
      // entirely.
      if (lat.c) {
        writer.e("lat", lat.b)
      }

      if (lng.c) {
        writer.e("lng", lng.b)
      }
    }
  }
}
