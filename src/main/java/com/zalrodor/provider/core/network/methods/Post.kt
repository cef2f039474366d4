/*
 * Extends BaseRequest with a JSON body. buildRequest takes the base request and rebuilds it with
 * method POST and the body string typed as UTF-8 JSON.
 */
package com.zalrodor.provider.core.network.methods

import b7.BaseRequest
import okhttp3.MediaType
import okhttp3.Request
import okhttp3.RequestBody

class Post(
    URL: String,
    private val body: String
) : BaseRequest(URL) {
    override fun getMethod(): String = "POST"

    override fun buildRequest(): Request {
        val request = super.buildRequest()
        val json = MediaType.parse("application/json; charset=utf-8")
        val requestBody = RequestBody.create(json, body)
        // newBuilder keeps the base request's URL and headers; only the method and body are
        // replaced.
        return request.newBuilder().method(getMethod(), requestBody).build()
    }

}
