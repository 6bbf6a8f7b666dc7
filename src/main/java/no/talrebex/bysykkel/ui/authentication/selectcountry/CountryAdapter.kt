/*
 * Renders a mixed list of Country rows and SectionHeader separators for the country picker. The
 * list is replaced wholesale through setItems. The class of each position's item decides both the
 * view type and how onBindViewHolder casts the holder, so the two must stay in step. Country rows
 * show a locale-dependent name and the prefix, and they report taps to the supplied listener.
 */
package no.talrebex.bysykkel.ui.authentication.selectcountry

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import java.util.ArrayList
import java.util.Locale
import no.talrebex.bysykkel.model.Country
import no.talrebex.bysykkel.skrova.production.R
import no.talrebex.bysykkel.util.LocaleUtils

class CountryAdapter(private val listener: OnCountryClickListener) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Holds only Country and SectionHeader objects, since any other item would be cast to
     * SectionHeader and fail.
     */
    private var items: List<Any> = ArrayList()

    companion object {
        private const val TYPE_ITEM = 0
        private const val TYPE_SEPARATOR = 1
    }

    fun setItems(data: List<Any>){
        items = data
    }

    override fun getItemCount(): Int {
        return items .size
    }

    /**
     * Countries get an id from the hash of their alpha2code, while headers fall back to the
     * object's hashCode, which SectionHeader does not override.
     */
    override fun getItemId(position: Int): Long {
        return if (items[position] is Country)
            (items[position] as Country).alpha2code!!.hashCode().toLong()
        else
            items[position].hashCode().toLong()
    }

    override fun getItemViewType(position: Int): Int {
        return if (items[position] is Country) TYPE_ITEM else TYPE_SEPARATOR
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (items[position] is Country){
            val country = items[position] as Country
            val countryHolder = holder as CountryViewHolder

            countryHolder.bind(country, listener)

            if(LocaleUtils.isNorwegian(Locale.getDefault())) {
                countryHolder.titleView.text = country.countryName!!.norwegian
            }
            else{
                countryHolder.titleView.text = country.countryName!!.english
            }

            countryHolder.prefixView.text = country.prefix
        }
        else{
            (holder as SeparatorViewHolder).textView.text = (items[position] as SectionHeader).text
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
       return if(viewType == TYPE_ITEM) {
                // The cast requires the root view of the row layout to be a LinearLayout.
                val rowView = LayoutInflater.from(parent.context).inflate(R.layout.recyclerview_country_row, parent, false) as LinearLayout
                CountryViewHolder(rowView)
        }
        else{
           // The separator layout likewise needs a LinearLayout root containing a tv_text view.
           val rowView = LayoutInflater.from(parent.context).inflate(R.layout.recyclerview_separator_row, parent, false) as LinearLayout
           SeparatorViewHolder(rowView)
       }
    }

    class CountryViewHolder (row: LinearLayout) : RecyclerView.ViewHolder(row){
        val titleView : TextView = row.findViewById(R.id.tv_country_name)
        val prefixView : TextView = row.findViewById(R.id.tv_prefix)

        fun bind(country: Country, listener: OnCountryClickListener){
            // Runs again on every bind, replacing the listener that a recycled view held for its
            // previous country.
            itemView.setOnClickListener {
                listener.onCountrySelected(country)
            }
        }
    }

    class SeparatorViewHolder(row: LinearLayout) : RecyclerView.ViewHolder(row){
        val textView : TextView = row.findViewById(R.id.tv_text)
    }
}
