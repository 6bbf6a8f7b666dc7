package no.talrebex.bysykkel

import e.a.a.h.m
import e.a.a.h.n
import e.a.a.h.o
import e.a.a.h.r
import e.a.a.h.t
import e.a.a.h.v.h_2
import e.a.a.h.v.k_2
import e.a.a.h.v.p
import j.i_2
import no.talrebex.bysykkel.type.CustomScalarType
import java.util.Date

class AcceptTermsMutation : m<AcceptTermsMutation.AcceptTermsData, AcceptTermsMutation.AcceptTermsData, n.c_2> {

    /**
     * Fixed hash identifying MUTATION_DOCUMENT; it must be updated together with the document
     * text.
     */
    override fun c(): String = "7bcab3fc32b2ec77c8c31050b3ef978556035414b90605a66a3e9cf85eb3ccf2"

    override fun e(): String = MUTATION_DOCUMENT

    override fun f(data: AcceptTermsData): AcceptTermsData = data

    /**
     * The mutation takes no variables, so the shared empty variables object is returned.
     */
    override fun g(): n.c_2 = n.b_4

    override fun d(): e.a.a.h.v.m<AcceptTermsData> {
        return AcceptTermsResponseMapper()
    }

    override fun b(autoPersistQueries: Boolean, withQueryDocument: Boolean, scalarTypeAdapters: t): i_2 {
        return h_2.a(this, autoPersistQueries, withQueryDocument, scalarTypeAdapters)
    }

    override fun a(): o = OPERATION_NAME

    /**
     * The result is the accept time as a Date, decoded through the ISODATETIME custom scalar.
     */
    class AcceptTermsData(val acceptTermsOfUse: Date) : n.b_2 {

        override fun a(): e.a.a.h.v.n {
            return object : e.a.a.h.v.n {
                override fun a(writer: p) {
                    writer.b(
                            AcceptTermsData.FIELDS[0] as r.d_2,
                            acceptTermsOfUse)
                }
            }
        }

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is AcceptTermsData) return false

            // Equality rests only on the returned timestamp.
            if (acceptTermsOfUse != other.acceptTermsOfUse) return false

            return true
        }

        override fun hashCode(): Int {
            return acceptTermsOfUse.hashCode()
        }

        override fun toString(): String {
            return "Data(acceptTermsOfUse=${acceptTermsOfUse})"
        }

        companion object {
            private val FIELDS = arrayOf(r.b(
                "acceptTermsOfUse",
                "acceptTermsOfUse",
                null,
                false,
                CustomScalarType.ISODATETIME,
                null))

            operator fun invoke(reader: e.a.a.h.v.o): AcceptTermsData {
                return AcceptTermsData(
                        acceptTermsOfUse = reader.c<Date>(AcceptTermsData.FIELDS[0] as r.d_2)!!)
            }
        }

    }

    companion object {

        private val OPERATION_NAME: o = object : o {
            // Lower-case name matches the operation name inside MUTATION_DOCUMENT.
            override fun a(): String = "acceptTerms"
        }

        private val MUTATION_DOCUMENT: String = k_2.a(
            "mutation acceptTerms {\n" +
                "  acceptTermsOfUse\n" +
                "}")
    }

    private class AcceptTermsResponseMapper : e.a.a.h.v.m<AcceptTermsData> {
        override fun a(reader: e.a.a.h.v.o): AcceptTermsData {
            return AcceptTermsData(reader)
        }
    }
}
