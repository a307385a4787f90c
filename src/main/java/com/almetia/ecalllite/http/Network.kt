/*
 * Hands out one cached Retrofit ApiService, shared by the whole app. Each call to service() reads
 * the server property, which falls back to DEFAULT_SERVER. It builds a new OkHttp client and
 * Retrofit instance only when none exists yet or the URL differs from the one last used. The
 * client's interceptor adds the stored token to each request and turns failed responses that carry
 * a meta into OtisHttpException. baseUrl and service are shared state, guarded by @Synchronized on
 * the object.
 */
package com.almetia.ecalllite.http

import com.almetia.ecalllite.bean.BaseResponse
import com.almetia.ecalllite.http.manager.OtisHttpException
import com.almetia.ecalllite.util.LocalSetting
import com.google.gson.Gson
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Builds the Retrofit service for the server named by the system property "ecall.server"; the
 * service is rebuilt when that setting changes.
 */
object Network {
    const val SERVER_PROPERTY = "ecall.server"
    const val DEFAULT_SERVER = "http://localhost:8080/"
    const val TOKEN_HEADER = "token"

    private var baseUrl: String? = null
    private var service: ApiService? = null

    @JvmStatic
    @Synchronized
    fun service(): ApiService {
        // Read on every call, so setting or clearing the property switches servers at the next
        // call.
        val url = System.getProperty(SERVER_PROPERTY, DEFAULT_SERVER)
        if (service == null || url != baseUrl) {
            val client = OkHttpClient.Builder()
                .addInterceptor(Interceptor { chain ->
                    // The stored token goes with every request once signed in.
                    val token = LocalSetting.get().loginTokenBean?.token
                    // The token is read per request, not when the client is built, so signing in
                    // after the service exists still takes effect.
                    val request = if (token.isNullOrEmpty()) chain.request()
                    else chain.request().newBuilder().header(TOKEN_HEADER, token).build()
                    val response = chain.proceed(request)
                    // A 2xx response is returned untouched.
                    if (!response.isSuccessful) {
                        // An HTTP failure whose body holds a meta is raised with that meta.
                        val meta = try {
                            // peekBody copies at most 64 KiB without consuming the body, so a
                            // response with no meta still has its body for Retrofit to read.
                            Gson().fromJson(response.peekBody(64 * 1024L).string(), BaseResponse::class.java)?.meta
                        } catch (e: Exception) {
                            // A body that is not JSON of that shape counts as no meta, and the
                            // response is returned as it is.
                            null
                        }
                        if (meta != null) {
                            // Closed here because nothing will read this response after the throw.
                            response.close()
                            throw OtisHttpException(meta)
                        }
                    }
                    response
                })
                .build()
            service = Retrofit.Builder()
                .baseUrl(url)
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build()
                .create(ApiService::class.java)
            // Recorded only after the build has succeeded, so a URL that Retrofit rejects leaves
            // the next call to try again.
            baseUrl = url
        }
        return service!!
    }
}
