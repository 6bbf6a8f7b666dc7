package no.talrebex.bysykkel.ui.onboarding.products

/**
 * Interface for a Presenter that fetches and delivers a list of available [Product]s.
 */
interface ProductsPresenter {
    
    /**
     * Detaches from target [ProductsView], prevent further interactions with view.
     */
    fun detach()
    
    /**
     * Disposes all resources.
     */
    fun dispose()
    
    /**
     * Attaches a [ProductsView] that lists the list of available [Product]s.
     *
     * @param view the target view.
     */
    fun attach(view: ProductsView)
    
    /**
     * Loads all available [Product]s and dispatch them to target [ProductsView].
     */
    fun loadProducts()
}
