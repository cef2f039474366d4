package b7

import okhttp3.Headers
import okhttp3.Request

/**
 * A request to [url] with optional headers; subclasses give the method and body.
 */
open class BaseRequest(private val url: String) {
    private var headers: HashMap<String, String>? = null

    /**
     * Null clears the headers; the map is kept as passed and read only when buildRequest runs.
     */
    fun setHeaders(headers: HashMap<String, String>?) {
        this.headers = headers
    }

    open fun getMethod(): String = "GET"

    /**
     * With no headers set, an empty set is used.
     */
    open fun buildRequest(): Request = Request.Builder()
        .url(url)
        .headers(Headers.of(headers ?: emptyMap<String, String>()))
        .build()
}
