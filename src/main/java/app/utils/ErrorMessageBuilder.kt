package app.utils

import errors.HttpException
import org.json.JSONObject

/**
 * Makes the text shown for a failed call: the server's "message" when it sent one.
 */
class ErrorMessageBuilder {
    private var throwable: Throwable? = null

    fun withThrowable(throwable: Throwable?) = apply { this.throwable = throwable }

    fun build(): String {
        val error = throwable
        val serverMessage = (error as? HttpException)?.let {
            // A body that is not a JSON object falls back to the exception's message.
            runCatching { JSONObject(it.body).optString("message") }.getOrNull()
        }
        // An empty server message is skipped; with no throwable at all the text is "Error".
        return serverMessage?.takeIf { it.isNotEmpty() } ?: error?.message ?: "Error"
    }
}
