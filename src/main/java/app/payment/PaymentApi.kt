/*
 * Declares suspending GET and POST calls that return an OkHttp Response; headers default to null,
 * and POST takes either JSON text or a map.
 */
package app.payment

import okhttp3.Response

interface PaymentApi {
  suspend fun asGet(
    url: String,
    headers: HashMap<String, String>? = null
): Response

  suspend fun asPost(
    url: String,
    jsonBody: String,
    headers: HashMap<String, String>? = null
): Response

  suspend fun asPost(
    url: String,
    body: Map<String, Any?>,
    headers: HashMap<String, String>? = null
): Response
}
