/*
 * Shows the onboarding product list and forwards user actions to the hosting activity. The
 * activity's onboarding component injects the presenter in onAttach. onViewCreated then attaches
 * this fragment as the presenter's view, binds the widgets and requests products, which come back
 * through showProducts into the adapter. Row selections and the voucher button go on to the
 * OnboardingCallbacks host. onStop calls the presenter's dispose and onDestroyView detaches it.
 */
package no.talrebex.bysykkel.ui.onboarding.products

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import javax.inject.Inject

import no.talrebex.bysykkel.model.Product
import no.talrebex.bysykkel.skrova.production.R
import no.talrebex.bysykkel.browser.ActivityLifecycleTracker
import no.talrebex.bysykkel.browser.CustomTabFallback
import no.talrebex.bysykkel.browser.CustomTabsConnector
import no.talrebex.bysykkel.browser.LegalLinks
import no.talrebex.bysykkel.ui.onboarding.OnboardingActivity

class ProductsFragment :
    Fragment(),
    ProductsView,
    ProductClickListener {
    
    /**
     * Injected in onAttach, which runs before onViewCreated first uses it.
     */
    @Inject
    lateinit var presenter: ProductsPresenter
    
    private var tracker: ActivityLifecycleTracker? = null
    /**
     * Null when the host context does not implement OnboardingCallbacks; product selections and
     * voucher clicks then do nothing. Cleared again in onDetach.
     */
    private var listener: OnboardingCallbacks? = null
    private lateinit var tvCustomToolbarTitle: TextView
    private lateinit var upButton: ImageView
    private lateinit var rvProducts: RecyclerView
    private lateinit var btnHowItWorks: Button
    private lateinit var btnRedeemVoucher: Button
    
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_onboarding_products, container, false)
    }
    
    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?
    ) {
        super.onViewCreated(view, savedInstanceState)
        // Attaching and binding views must come before loadProducts. The presenter delivers cached
        // products synchronously, and showProducts needs both the attached view and the adapter
        // that setupRecyclerView installs on rvProducts.
        presenter.attach(this)
        bindViews(view)
        presenter.loadProducts()
    }
    
    override fun onAttach(context: Context) {
        super.onAttach(context)
        (requireActivity() as OnboardingActivity)
            .onboardingComponent
            .inject(this)
        listener = context as? OnboardingCallbacks
    }
    
    override fun onStart() {
        super.onStart()
        tracker?.bindCustomTabs(requireActivity())
    }
    
    override fun onStop() {
        super.onStop()
        presenter.dispose()
        tracker?.unbind(requireActivity())
    }
    
    override fun onDetach() {
        super.onDetach()
        listener = null
    }
    
    override fun onDestroyView() {
        // Detached before super, so the presenter drops its reference to this view first; any
        // later delivery is then ignored.
        presenter.detach()
        super.onDestroyView()
    }
    
    override fun showProducts(products: List<Product>) {
        // The cast holds because setupRecyclerView installs a ProductsAdapter; any other adapter
        // would throw ClassCastException here.
        val adapter = rvProducts.adapter as ProductsAdapter
        adapter.setProducts(products)
    }
    
    override fun onProductSelected(product: Product) {
        listener?.onProductSelected(product)
    }
    
    private fun bindViews(view: View) {
        tvCustomToolbarTitle = view.findViewById<TextView>(R.id.tv_custom_toolbar_title)
        upButton = view.findViewById<ImageView>(R.id.up_btn)
        rvProducts = view.findViewById<RecyclerView>(R.id.rv_products)
        btnHowItWorks = view.findViewById<Button>(R.id.btn_how_it_works)
        btnRedeemVoucher = view.findViewById<Button>(R.id.btn_redeem_voucher)
        
        upButton.visibility = View.VISIBLE
        upButton.setOnClickListener { goBack() }
        tvCustomToolbarTitle.text = getString(R.string.onboarding_products)
        tvCustomToolbarTitle.visibility = View.VISIBLE
        btnHowItWorks.setOnClickListener { showHowItWorks() }
        btnRedeemVoucher.setOnClickListener { redeemVoucher() }
        setupRecyclerView()
    }
    
    private fun setupRecyclerView() {
        // Passes this fragment as the row click listener, so every row's button ends up in
        // onProductSelected.
        val adapter = ProductsAdapter(this)
        rvProducts.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        rvProducts.setHasFixedSize(true)
        rvProducts.adapter = adapter
        rvProducts.addItemDecoration(DividerItemDecoration(context, DividerItemDecoration.VERTICAL))
    }
    
    private fun goBack() {
        // Treats the up button as a back press on the host activity; does nothing once the
        // fragment is detached.
        activity?.onBackPressed()
    }
    
    private fun showHowItWorks() {
        ActivityLifecycleTracker.openCustomTab(
            requireActivity(),
            CustomTabsConnector.createIntent(requireContext()),
            LegalLinks.getHowItWorksUri(),
            CustomTabFallback(getString(R.string.how_it_works))
        )
    }
    
    private fun redeemVoucher() {
        // Voucher redemption is handed to the host's payment screen rather than handled in this
        // fragment.
        listener?.showPaymentScreen()
    }
    
    companion object Factory {
        
        /**
         * Stores the flag in the fragment arguments under key_is_user_logged_in, so it survives
         * fragment re-creation; it defaults to false.
         */
        fun newInstance(isUserLoggedIn: Boolean = false): ProductsFragment {
            val args = Bundle()
            args.putBoolean("key_is_user_logged_in", isUserLoggedIn)
            val fragment = ProductsFragment()
            fragment.arguments = args
            return fragment
        }
    }
}
