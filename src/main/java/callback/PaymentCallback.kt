package callback

/**
 * A channel a screen emits its results on; every subscriber receives each one.
 */
class PaymentCallback<T> {
    private val subscribers = mutableListOf<(T?) -> Unit>()

    fun subscribe(subscriber: (T?) -> Unit) {
        subscribers.add(subscriber)
    }

    fun emit(value: T?) {
        // Runs subscribers in subscription order on the emitting thread; none is ever removed.
        subscribers.forEach { it(value) }
    }
}
