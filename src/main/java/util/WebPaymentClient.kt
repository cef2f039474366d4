package util

import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONObject
import java.util.Timer
import java.util.TimerTask

/**
 * Watches a transaction's tracing [url] until the gateway answers with its result, asking every
 * few seconds; an answer other than 200 means the transaction is still open.
 */
class WebPaymentClient(private val url: String) {
    var listener: Listener? = null
    private val client = OkHttpClient()
    /**
     * Timer runs on its own thread, so onWebResult is called there, not on the main thread.
     */
    private val timer = Timer()

    interface Listener {
        fun onWebResult(sender: WebPaymentClient, success: Boolean, json: JSONObject?)
    }

    init {
        // Polling starts at construction, first call immediately. The timer thread keeps running
        // until release().
        timer.schedule(object : TimerTask() {
            override fun run() {
                val json = runCatching {
                    client.newCall(Request.Builder().url(url).build()).execute().use {
                        // A non-200 status, a network error, or a body that is not a JSON object
                        // all read as "still open".
                        if (it.code() == 200) JSONObject(it.body()!!.string()) else null
                    }
                }.getOrNull()
                // success is always true here. Polling continues after a result until release() is
                // called.
                if (json != null) listener?.onWebResult(this@WebPaymentClient, true, json)
            }
        }, 0, POLL_MILLIS)
    }

    fun release() {
        timer.cancel()
    }

    companion object {
        private const val POLL_MILLIS = 3000L
    }
}
