package errors

/**
 * A non-2xx answer, with its status code and body text.
 */
class HttpException(val code: Int, val body: String) : Exception("HTTP $code")
