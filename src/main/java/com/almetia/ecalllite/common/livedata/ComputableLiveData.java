package com.almetia.ecalllite.common.livedata;

/**
 * The app's name for androidx's ComputableLiveData: compute() runs on the arch IO executor while
 * getLiveData() has active observers, and again after each invalidate().
 */
public abstract class ComputableLiveData<T> extends androidx.lifecycle.ComputableLiveData<T> {
}
