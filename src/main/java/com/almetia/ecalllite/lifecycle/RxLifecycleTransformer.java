package com.almetia.ecalllite.lifecycle;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableTransformer;
import io.reactivex.Observable;

import org.reactivestreams.Publisher;

/**
 * Completes the upstream at the first item of the observable it was built with.
 */
public class RxLifecycleTransformer<T> implements FlowableTransformer<T, T> {

    private final Observable<?> observable;

    RxLifecycleTransformer(Observable<?> observable) {
        this.observable = observable;
    }

    @Override
    public Publisher<T> apply(Flowable<T> upstream) {
        return upstream.takeUntil(observable.toFlowable(BackpressureStrategy.LATEST));
    }
}
