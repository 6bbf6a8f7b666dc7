/*
 * Helpers that keep an optional CompositeDisposable usable, replacing it when null or disposed,
 * and dispose it when present.
 */
package no.talrebex.bysykkel.rx

import io.reactivex.disposables.CompositeDisposable as a
import io.reactivex.disposables.Disposable as b_2

object DisposableUtils {

    fun add(disposables: a?, disposableToAdd: b_2): a {
        var disposables2 = disposables
        // A disposed CompositeDisposable disposes anything added to it at once, so a new one is
        // made; callers must keep the returned instance.
        if (disposables2 == null || disposables2.isDisposed()) {
            disposables2 = a()
        }
        disposables2.add(disposableToAdd)
        return disposables2
    }

    fun dispose(disposables: a?) {
        disposables?.dispose()
    }
}
