package no.talrebex.bysykkel.browser

import android.net.Uri
import timber.log.Timber
import no.talrebex.bysykkel.DataModelStore
import java.util.Locale

class LegalLinks {
    companion object {
        /**
         * Read on every call, so a changed publicDomain applies to the next URI built.
         */
        private fun getBaseUrl(): String {
            return DataModelStore.getInstance().publicDomain
        }

        /**
         * Get the URI for the Terms of Use page.
         */
        fun getTermsOfUseUri(): Uri {
            return buildUri("/terms-of-use")
        }

        /**
         * Get the URI for the Terms of Purchase page.
         */
        fun getTermsOfPurchaseUri(): Uri {
            return buildUri("/terms-of-purchase")
        }

        /**
         * Get the URI for the Privacy Policy page.
         */
        fun getPrivacyPolicyUri(): Uri {
            return buildUri("/privacy-policy")
        }

        /**
         * Get the URI for the app Licenses page.
         */
        fun getLicensesUri(): Uri {
            return buildUri("/licenses-android")
        }

        /**
         * Get the URI for the How It Works page.
         */
        fun getHowItWorksUri(): Uri {
            return buildUri("/how-it-works")
        }

        /**
         * Get the URI for the plaintext invoice version.
         */
        fun getInvoiceUri(invoiceToken: String): Uri {
            // The token is inserted unencoded, so it must already be valid in a path.
            return buildUri("/invoices/$invoiceToken/plain")
        }

        /**
         * Get the URI for the receipt page.
         */
        fun getReceiptUri(orderToken: String): Uri {
            return buildUri("/receipt/$orderToken")
        }

        /**
         * Build the URI for any relative URI page.
         */
        fun buildUri(slug: String): Uri {
            // With base B, slug "/terms-of-use" and an English locale this gives
            // "B/terms-of-use?locale=en&app=1". The slug must not contain its own query.
            val url = getBaseUrl() + slug + "?locale=" + Locale.getDefault().language + "&app=1"
            Timber.d("Show embedded web page with url: %s", url)
            return Uri.parse(url)
        }
    }
}
