package no.talrebex.bysykkel.ui.onboarding.payment

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.observers.DisposableObserver
import no.talrebex.bysykkel.di.viewmodel.TripRepository
import no.talrebex.bysykkel.model.Product
import no.talrebex.bysykkel.rx.DisposableUtils
import timber.log.Timber

class SummaryPresenterImpl(
    private val bysykkelService: TripRepository
) : SummaryPresenter {

    private var view: SummaryView? = null
    private var disposables: CompositeDisposable? = null

    override fun attachView(view: SummaryView) {
        this.view = view
    }

    override fun detachView() {
        view = null
    }

    override fun dispose() {
        DisposableUtils.dispose(disposables)
    }

    override fun validateCode(code: String) {
        view?.showProgress()

        val disposable = bysykkelService.validateGiftCard(code)
                .subscribeWith(object : DisposableObserver<Product>() {
                    override fun onNext(product: Product) {
                        view?.hideProgress()
                        view?.showProductForCode(code, product)
                    }

                    override fun onError(e: Throwable) {
                        Timber.w(e, "Voucher code validation failed")
                        view?.hideProgress()
                        view?.showError(e)
                    }

                    override fun onComplete() {
                    }
                })
        disposables = DisposableUtils.add(disposables, disposable)
    }
}
