package task

/**
 * A checkout's outcome: whether it was paid and the transaction behind it.
 */
open class PaymentResponse<T>(val data: T?, val isSuccess: Boolean)
