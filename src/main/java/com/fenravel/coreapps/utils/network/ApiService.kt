/*
 * A Retrofit interface for the brand API's domain lookup, with Gson turning the request and the
 * reply into and out of JSON.
 */
package com.fenravel.coreapps.utils.network

import com.fenravel.coreapps.MyApplication
import com.fenravel.coreapps.model.getDomain.GetDomainRequest
import com.fenravel.coreapps.model.getDomain.GetDomainResponse
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.Body
import retrofit2.http.POST

/**
 * The brand's API at MyApplication.API_BASE_URL.
 */
interface ApiService {
    @POST("getDomain")
    suspend fun getDomain(@Body request: GetDomainRequest): GetDomainResponse

    companion object {
        /**
         * Each call builds a new client that reads API_BASE_URL at that moment, so a changed
         * address applies to the next call. Retrofit requires that address to end in a slash.
         */
        fun create(): ApiService = Retrofit.Builder()
            .baseUrl(MyApplication.API_BASE_URL)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(ApiService::class.java)
    }
}
