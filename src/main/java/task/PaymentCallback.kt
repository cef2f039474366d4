package task

/**
 * Receives the outcome of a checkout started by the client.
 */
interface PaymentCallback<T> {
    /**
     * response.data may be null whatever isSuccess says.
     */
    fun onResult(response: PaymentResponse<T>)
}
