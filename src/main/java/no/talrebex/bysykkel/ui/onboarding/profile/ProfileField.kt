/*
 * Pairs each onboarding profile field with two Android resource IDs: a view ID for its text and a
 * drawable for its illustration.
 */
package no.talrebex.bysykkel.ui.onboarding.profile

import no.talrebex.bysykkel.skrova.production.R

enum class ProfileField(
    private val textResId: Int,
    private val illustrationResId: Int
) {
    NAME(R.id.onboarding_profile_data_name, R.drawable.illustration_name),
    EMAIL(R.id.onboarding_profile_data_email, R.drawable.illustration_email),
    BIRTH_YEAR(R.id.onboarding_profile_data_birth_year, R.drawable.illustration_birth_date),
    GENDER(R.id.onboarding_profile_data_gender, R.drawable.illustration_gender),
    ADDRESS(R.id.onboarding_profile_data_address, R.drawable.illustration_address),
    /**
     * Unlike the other entries, this one points to a connect view and a logo drawable rather than
     * a data field and an illustration.
     */
    OBOS(
        R.id.onboarding_profile_data_obos_connect,
        R.drawable.obos_house_stylized_onboarding_logo
    );

    /**
     * The getters expose the private constructor values.
     */
    fun getTextResId(): Int = textResId
    fun getIllustrationResId(): Int = illustrationResId
}
