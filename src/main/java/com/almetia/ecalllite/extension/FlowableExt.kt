/*
 * Routes Flowables into the app's response handling. rxCompose runs upstream work on the IO
 * scheduler and delivers on the main thread, and ends the stream at ON_DESTROY when the caller is
 * a BaseVM. run2BR subscribes through OtisObserver, which turns each BaseResponse into success or
 * error callbacks carrying its meta.
 */
package com.almetia.ecalllite.extension

import androidx.lifecycle.Lifecycle

import com.almetia.ecalllite.base.BaseVM
import com.almetia.ecalllite.bean.BaseResponse
import com.almetia.ecalllite.bean.MetaBean
import com.almetia.ecalllite.http.manager.OtisObserver

import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

fun <T> Flowable<T>.rxCompose(context: Any?): Flowable<T> {
    return this.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).let {
        if (context is BaseVM) {
            // Any other context, null included, gets no lifecycle binding.
            it.compose(context.bindUntilEvent<T>(Lifecycle.Event.ON_DESTROY))
        } else {
            it
        }
    }
}

fun <T> Flowable<BaseResponse<T>>.run2BRC(
    context: Any?,
    errorFunc: (meta: MetaBean, data: Any?) -> Unit,
    successFunc: (meta: MetaBean, data: T?) -> Unit
) {
    this.rxCompose(context).subscribe(object : OtisObserver<BaseResponse<T>, T>() {
        override fun error(meta: MetaBean, data: Any?) {
            errorFunc.invoke(meta, data)
        }

        override fun next(meta: MetaBean, data: T?) {

        }
    })
}

fun <T> Flowable<BaseResponse<T>>.run2BR(
    context: Any?,
    errorFunc: (meta: MetaBean, data: Any?) -> Unit,
    successFunc: (meta: MetaBean, data: T?) -> Unit
) {
    this.rxCompose(context).subscribe(object : OtisObserver<BaseResponse<T>, T>() {
        override fun error(meta: MetaBean, data: Any?) {
            errorFunc.invoke(meta, data)
        }

        override fun next(meta: MetaBean, data: T?) {
            // Runs only when the response meta code is 0; data is null when it can't be cast to T.
            successFunc.invoke(meta, data)
        }
    })
}
