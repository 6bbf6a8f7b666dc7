package no.talrebex.bysykkel.model

/**
 * Response containing information on if the configuration is valid
 */

class ConfigurationResponse {

    /**
     * Plain Java field with no getter or setter; valid defaults to true.
     */
    @JvmField
    var valid = true

}
