package com.almetia.ecalllite.http.manager

import retrofit2.HttpException
import java.io.IOException

/**
 * The text shown for a failed request.
 */
object HttpExceptionMessageBodyUtil {
    @JvmStatic
    fun getErrorMessage(e: Throwable): String {
        return when (e) {
            // checked before IOException, which it extends
            is OtisHttpException -> e.meta.message?.takeIf { it.isNotEmpty() } ?: "服务器错误(${e.meta.code})"
            is HttpException -> "服务器错误(HTTP ${e.code()})"
            is IOException -> "网络连接失败，请检查网络"
            else -> "未知错误，请重试"
        }
    }
}
