/*
 * Tags a result with the sender's class name, then emits it on the sender's resultChannel.
 */
package app.fragment

import android.content.Intent

object ResultDispatcher {
    @JvmStatic
    fun sendResult(sender: BaseFragment?, result: Intent?) {
        val modifiedResult: Intent? = result?.putExtra("fragment_name", sender?.javaClass?.name)
        sender?.resultChannel?.emit(modifiedResult)
    }
}
