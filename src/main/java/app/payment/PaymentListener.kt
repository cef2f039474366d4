/*
 * Callback for a request's outcome: status code plus body or error message.
 */
package app.payment

interface PaymentListener {
  fun onSuccess(code: Int, body: String)
  fun onError(code: Int, message: String?)
}
