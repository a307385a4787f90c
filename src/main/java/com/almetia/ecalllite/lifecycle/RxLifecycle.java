package com.almetia.ecalllite.lifecycle;

import io.reactivex.Observable;

public class RxLifecycle {

    private RxLifecycle() {
    }

    /**
     * Binds a stream to the lifecycle: it ends when the lifecycle emits the given event.
     */
    public static <T, R> RxLifecycleTransformer<T> bindUntilEvent(Observable<R> lifecycle, final R event) {
        return new RxLifecycleTransformer<>(lifecycle.filter(e -> e.equals(event)));
    }
}
