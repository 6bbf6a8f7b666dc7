/*
 * Holds a partner's ID and display name and lets it pass through an Android Parcel. A Partner is
 * built from a remote partner fragment by from, or from a Parcel by CREATOR.
 */
package no.talrebex.bysykkel.model

import android.os.Parcel
import android.os.Parcelable
import no.talrebex.bysykkel.fragments.PartnerFields

class Partner(val partnerId: PartnerId, val name: String) : Parcelable {

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Partner> = object : Parcelable.Creator<Partner> {
            override fun createFromParcel(parcel: Parcel): Partner {
                // Reads in the same order writeToParcel writes: enum name first, then display
                // name; valueOf throws on a name that is not a PartnerId constant.
                return Partner(PartnerId.valueOf(parcel.readString()!!), parcel.readString()!!)
            }

            override fun newArray(size: Int): Array<Partner?> {
                return arrayOfNulls(size)
            }
        }

        fun from(remotePartner: PartnerFields): Partner {
            val id = PartnerId.from(remotePartner.id)
            return Partner(id, remotePartner.name)
        }

    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(partnerId.name)
        out.writeString(name)
    }
}
