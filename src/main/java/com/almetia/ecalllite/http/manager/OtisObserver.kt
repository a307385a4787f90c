/*
 * Adapts an RxJava ResourceSubscriber to two callbacks. onNext passes a BaseResponse whose meta
 * code is 0 to next, with its data cast to K. Every other item, and every stream error, becomes a
 * MetaBean that goes to error. onComplete runs the protected complete hook.
 */
package com.almetia.ecalllite.http.manager

import com.almetia.ecalllite.bean.BaseResponse
import com.almetia.ecalllite.bean.MetaBean

import io.reactivex.subscribers.ResourceSubscriber

/**
 * des:订阅者
 */
abstract class OtisObserver<T, K> : ResourceSubscriber<T>() {
    private val TAG = OtisObserver::class.java.simpleName

    /**
     * 获取到数据
     */
    abstract fun next(meta: MetaBean, data: K?)

    /**
     * 错误返回
     */
    abstract fun error(meta: MetaBean, data: Any?)

    /**
     * 请求完成
     */
    protected fun complete() {

    }

    override fun onNext(t: T) {
        if (t is BaseResponse<*>) {
            // Code 0 is the only success value; a meta code of 1, for example, goes to error with
            // t.data unchanged.
            if (t.meta != null && t.meta.code == 0) {
                //请求成功
                @Suppress("UNCHECKED_CAST")
                next(t.meta, t.data as? K)
            } else {
                //请求失败
                error(t.meta, t.data)
            }
        } else {
            // An item that isn't a BaseResponse gets meta code -1, a fixed message and null data.
            val metaBean = MetaBean()
            metaBean.code = -1
            metaBean.message = "未知错误，请重试"
            error(metaBean, null)
        }
    }

    override fun onError(e: Throwable) {
        // Only an OtisHttpException supplies a server code; any other throwable, or a null meta,
        // gives -1.
        val code = (e as? OtisHttpException)?.meta?.code ?: -1
        val message = HttpExceptionMessageBodyUtil.getErrorMessage(e)
        val meta = MetaBean().apply {
            this.code = code
            this.message = message
        }
        error(meta, null)
    }

    override fun onComplete() {
        complete()
    }
}
