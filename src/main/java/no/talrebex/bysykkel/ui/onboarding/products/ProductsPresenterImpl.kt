/*
 * Delivers products to the attached ProductsView in two passes. First, any purchasable products
 * DataModelStore already holds are shown at once. Then the repository's list is written to
 * DataModelStore and the store's purchasable products are delivered again. detach clears the view,
 * so later deliveries are dropped, and subscriptions collect in a CompositeDisposable released by
 * dispose.
 */
package no.talrebex.bysykkel.ui.onboarding.products

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.observers.DisposableObserver
import no.talrebex.bysykkel.DataModelStore
import no.talrebex.bysykkel.di.viewmodel.TripRepository
import no.talrebex.bysykkel.model.Product
import no.talrebex.bysykkel.rx.DisposableUtils
import timber.log.Timber

class ProductsPresenterImpl(
    private val bysykkelService: TripRepository
) : ProductsPresenter {
    
    private var view: ProductsView? = null
    private var disposables = CompositeDisposable()
    
    override fun detach() {
        view = null
    }
    
    override fun dispose() {
        DisposableUtils.dispose(disposables)
    }
    
    override fun attach(view: ProductsView) {
        this.view = view
    }
    
    override fun loadProducts() {
        
        val purchasableProducts: List<Product> =
            DataModelStore.getInstance().purchasableProducts
        // An empty cache skips the first pass, so the view stays empty until the repository
        // answers.
        if (purchasableProducts.isNotEmpty()) {
            deliverProducts(purchasableProducts)
        }
        
        val disposable = bysykkelService.getAllProducts()
            .subscribeWith(object : DisposableObserver<List<Product>>() {
                override fun onNext(products: List<Product>) {
                    val model = DataModelStore.getInstance()
                    model.setProducts(products)
                    // Delivers the store's purchasable list after setProducts, not the raw
                    // response, matching what the cached pass shows.
                    deliverProducts(model.purchasableProducts)
                }
                
                override fun onError(e: Throwable) {
                    // Failures are only logged; the view keeps whatever the cached pass showed.
                    Timber.e(e, "An error occurred while loading products")
                }
                
                override fun onComplete() {
                    Timber.d("Products loaded successfully")
                }
            })
        DisposableUtils.add(disposables, disposable)
    }
    
    private fun deliverProducts(products: List<Product>) {
        view?.showProducts(products)
    }
}
