/*
 * Defines four named status values, with no data or behavior attached.
 */
package service

enum class ServiceStatus {
    SERVICE_INITIALIZED,
    ERROR,
    USER_CANCELED,
    SERVICE_ALREADY_RUNNING
}
