/*
 * Holds a coordinate plus an optional accuracy, altitude and timestamp, and writes them field by
 * field as an input object through an InputFieldMarshaller.
 */
package no.talrebex.bysykkel.type

import com.apollographql.apollo.api.Input
import com.apollographql.apollo.api.InputType
import com.apollographql.apollo.api.internal.InputFieldMarshaller
import java.util.Date

data class LocationInput(
    val coordinate: Coordinate,
    val accuracy: Input<Double?>,
    val altitude: Input<Double?>,
    val generatedAt: Input<Date?>
) : InputType {
    override fun marshaller(): InputFieldMarshaller {
        return InputFieldMarshaller { writer ->
            writer.writeObject("coordinate", coordinate.marshaller())
            // Only a defined input is written, so an absent field is left out entirely. A defined
            // input is still written even when its value is null.
            if (accuracy.defined) {
                writer.writeDouble("accuracy", accuracy.value)
            }
            if (altitude.defined) {
                writer.writeDouble("altitude", altitude.value)
            }
            if (generatedAt.defined) {
                // generatedAt is written through the ISODATETIME custom scalar, so the Date is
                // converted by whatever adapter handles that scalar.
                writer.writeCustom("generatedAt", CustomScalarType.ISODATETIME, generatedAt.value)
            }
        }
    }

    /**
     * The label printed here is "Location" rather than the class name.
     */
    override fun toString() =
        "Location(coordinate=$coordinate, accuracy=$accuracy, altitude=$altitude, generatedAt=$generatedAt)"
}
