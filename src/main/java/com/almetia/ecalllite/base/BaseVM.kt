/*
 * Base view model holding a string parameter map and an Rx lifecycle subject that starts at
 * ON_CREATE and emits ON_DESTROY when the view model is cleared, which ends streams bound with
 * bindUntilEvent. run2BR and run2BRNoLife hand responses to the run2BR extension with or without
 * this view model.
 */
package com.almetia.ecalllite.base

import android.os.Bundle
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModel
import com.almetia.ecalllite.bean.BaseResponse
import com.almetia.ecalllite.bean.MetaBean
import com.almetia.ecalllite.extension.run2BR
import com.almetia.ecalllite.lifecycle.RxLifecycle
import com.almetia.ecalllite.lifecycle.RxLifecycleTransformer
import io.reactivex.Flowable
import io.reactivex.subjects.BehaviorSubject
import org.greenrobot.eventbus.EventBus

open class BaseVM : ViewModel() {
    private val lifecycleSubject: BehaviorSubject<Lifecycle.Event> =
        BehaviorSubject.createDefault(Lifecycle.Event.ON_CREATE)
    private val params = HashMap<String, String>()
    fun <T> bindUntilEvent(event: Lifecycle.Event): RxLifecycleTransformer<T> {
        return RxLifecycle.bindUntilEvent(lifecycleSubject, event)
    }

    override fun onCleared() {
        // Any stream bound with bindUntilEvent(ON_DESTROY) ends here.
        this.lifecycleSubject.onNext(Lifecycle.Event.ON_DESTROY)
        EventBus.getDefault().unregister(this)
        super.onCleared()
    }

    fun initArguments(params: HashMap<String, String>) {
        // Replaces the previous parameters rather than merging with them.
        this.params.clear()
        this.params.putAll(params)
    }

    fun initArguments(bundle: Bundle?) {
        // A null bundle leaves the current parameters unchanged.
        if (null == bundle) return
        this.params.clear()
        for (key in bundle.keySet()) {
            val param = bundle.getString(key)
            // getString yields null for non-String values, so they are skipped: a bundle of id="7"
            // and page=3 stores only id=7.
            param?.let { this.params[key] = it }
        }
    }

    /**
     * Returns the live map, so edits by callers change this view model's parameters.
     */
    fun arguments(): HashMap<String, String> = this.params
    fun <K> run2BR(
        flowable: Flowable<BaseResponse<K>>,
        errorFunc: (MetaBean, Any?) -> Unit,
        successFunc: (MetaBean, K?) -> Unit
    ) {
        flowable.run2BR(this, errorFunc, successFunc)
    }

    fun <K> run2BRNoLife(
        flowable: Flowable<BaseResponse<K>>,
        errorFunc: (MetaBean, Any?) -> Unit,
        successFunc: (MetaBean, K?) -> Unit
    ) {
        // Passing null in place of this view model is the only difference from run2BR.
        flowable.run2BR(null, errorFunc, successFunc)
    }
}
