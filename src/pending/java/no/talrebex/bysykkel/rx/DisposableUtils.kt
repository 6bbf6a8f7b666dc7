package no.talrebex.bysykkel.rx

import g.a.t.a
import g.a.t.b_2

object DisposableUtils {

    /**
     * Callers must keep the returned container, which may be a new one.
     */
    fun add(disposables: a?, disposableToAdd: b_2): a {
        var disposables2 = disposables
        if (disposables2 == null || disposables2.h()) {
            disposables2 = a()
        }
        disposables2.d(disposableToAdd)
        return disposables2
    }

    fun dispose(disposables: a?) {
        disposables?.f()
    }
}
