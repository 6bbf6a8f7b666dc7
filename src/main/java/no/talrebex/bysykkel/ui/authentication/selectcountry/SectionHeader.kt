package no.talrebex.bysykkel.ui.authentication.selectcountry

/**
 * Used as a marker for separator items
 */
class SectionHeader(text: String){
    /**
     * Label shown in a separator row, usually a single letter.
     */
    val text: String

    init {
        this.text = text
    }
}
