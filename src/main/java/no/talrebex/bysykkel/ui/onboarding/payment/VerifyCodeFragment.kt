/*
 * Shows the product that a gift card code gives and passes the code and the product to the host
 * activity when the action button is tapped. newInstance stores both values in the arguments
 * bundle under the keys that onViewCreated reads back, so the fragment must be created through it.
 * The listener comes from the context in onAttach and is cleared in onDetach. If the host does not
 * implement VerifyCodeListener, the safe cast gives null and taps do nothing.
 */
package no.talrebex.bysykkel.ui.onboarding.payment

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import no.talrebex.bysykkel.base.BaseFragment
import no.talrebex.bysykkel.binding.RedeemGiftCardValidCodeBinding
import no.talrebex.bysykkel.model.Product

/**
 * Confirms a valid voucher code and the product it gives; going on redeems it.
 */
class VerifyCodeFragment : BaseFragment() {

    /** Implemented by the host activity. */
    interface VerifyCodeListener {
        fun onGiftCardPurchase(giftCardCode: String, product: Product)
    }

    private var listener: VerifyCodeListener? = null

    private lateinit var binding: RedeemGiftCardValidCodeBinding

    override fun onAttach(context: Context) {
        super.onAttach(context)
        listener = context as? VerifyCodeListener
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = RedeemGiftCardValidCodeBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Both lookups use !!, so a fragment built without newInstance throws here instead of
        // showing an empty screen.
        val code = requireArguments().getString("key_gift_card_code")!!
        val product = requireArguments().getParcelable<Product>("key_product")!!

        binding.titleText.text = product.name
        // The listener is read when the tap happens, not when the click handler is set, so a tap
        // after onDetach reaches no one.
        binding.actionButton.setOnClickListener { listener?.onGiftCardPurchase(code, product) }
    }

    override fun onDetach() {
        super.onDetach()
        listener = null
    }

    companion object {
        fun newInstance(giftCardCode: String, product: Product): VerifyCodeFragment {
            val fragment = VerifyCodeFragment()
            fragment.arguments = Bundle().apply {
                putString("key_gift_card_code", giftCardCode)
                putParcelable("key_product", product)
            }
            return fragment
        }
    }
}
