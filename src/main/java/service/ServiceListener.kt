package service

/**
 * Told how the payment service started and when its screen closed.
 */
interface ServiceListener {
    /**
     * Called with the setup outcome; serviceDisconnected comes when the screen closes.
     */
    fun setupFinished(serviceStatus: ServiceStatus)
    fun serviceDisconnected()
}
