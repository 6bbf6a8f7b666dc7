/*
 * Shows a country picker and returns the chosen country's prefix to the calling activity. onCreate
 * reads countries from DataModelStore and splits them into featured and other groups. It sorts
 * each group, joins them with featured first, then interleaves alphabetical SectionHeader items
 * before handing the mixed list to CountryAdapter. Row taps come back through
 * OnCountryClickListener, which sets the result and closes the screen with a slide animation.
 */
package no.talrebex.bysykkel.ui.authentication.selectcountry

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import java.util.Locale
import no.talrebex.bysykkel.DataModelStore
import no.talrebex.bysykkel.model.Country
import no.talrebex.bysykkel.skrova.production.R
import no.talrebex.bysykkel.base.BaseActivity
import no.talrebex.bysykkel.support.decoration.DividerItemDecoration
import no.talrebex.bysykkel.util.LocaleUtils

class AuthenticationSelectCountryActivity : BaseActivity(), OnCountryClickListener {

    private var countryList: RecyclerView? = null
    private var adapter: CountryAdapter? = null

    override val layoutId: Int get() {
        return R.layout.activity_select_country
    }

    override fun createContentView(): View {
        TODO("not implemented")
    }

    /**
     * Expects featured countries first, then the rest in sorted order. Headers go only among
     * non-featured items: an A header before the first one starting with 'A', and another header
     * after any item whose next neighbour starts with a different letter. Example: [Norway
     * (featured), Albania, Algeria, Belgium] becomes [Norway, A, Albania, Algeria, B, Belgium].
     */
    private fun insertSectionHeaders(list: MutableList<Any>) : List<Any>{
        val list2 = mutableListOf<Any>()
        var index = 0
        val numAfter = list.size - 1
        var didAddHeaderForA = false

        for (i in 0..numAfter) {
            val item = list[index]
            list2.add(item as Country)

            val s = localizedName(item)
            var nextText : String? = null
            if (index + 1 < list.size){
                nextText = localizedName(list[index + 1] as Country)
            }

            if(!item.featured) {
                // We add an A tag between Featured and list, don't break the sorting order.
                if (!didAddHeaderForA && s[0] == 'A') {
                    // Inserts at size - 1 so the header lands before the item just appended.
                    list2.add(list2.size - 1, SectionHeader("A"))
                    didAddHeaderForA = true
                }

                if(nextText != null && s[0] != nextText[0]){
                    list2.add(SectionHeader("${nextText[0]}"))
                }
            }

            index++
        }

        return list2;
    }

    private fun localizedName(country : Country) : String{
        // Picks the Norwegian or English name by the device locale, and the !! makes a missing
        // name throw.
        return if (LocaleUtils.isNorwegian(Locale.getDefault()))country.countryName?.norwegian!! else country.countryName?.english!!
    }

    override fun onCountrySelected(country: Country) {
        val data = Intent()
        // The caller reads the prefix under the extra key countryCode.
        data.putExtra("countryCode", country.prefix)
        setResult(Activity.RESULT_OK, data)
        finish()
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    override fun onBackPressed() {
        super.onBackPressed()
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        this.setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setTitle(R.string.choose_country)
        countryList = findViewById(R.id.rv_country_list)

        countryList?.setLayoutManager(LinearLayoutManager(this))
        adapter = CountryAdapter(this)
        countryList?.setAdapter(adapter)
        countryList?.setHasFixedSize(true)
        countryList?.addItemDecoration(DividerItemDecoration(this, R.drawable.line_divider_countries, 0, 0))

        val countries = DataModelStore.getInstance().countries
        val featured = mutableListOf<Country>()
        val other = mutableListOf<Country>()

        for(country in countries){
            if (country.featured) featured.add(country) else other.add(country)
        }

        // Sorting relies on Country's own natural ordering.
        featured.sort()
        other.sort()

        val adapterItems = mutableListOf<Any>()
        adapterItems.addAll(featured)
        adapterItems.addAll(other)

        // Sets the list and then refreshes the whole adapter, because setItems sends no change
        // notification itself.
        adapter?.setItems(insertSectionHeaders(adapterItems))
        adapter?.notifyDataSetChanged()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean =
            if (item.itemId == android.R.id.home) {
                // Routes the toolbar up arrow through onBackPressed so it gets the same slide
                // animation.
                onBackPressed()
                true
            } else {
                super.onOptionsItemSelected(item)
            }
}
