/*
 * Wraps Android's CountDownTimer, started as soon as the object is built, and forwards each
 * one-second tick and the finish to onEvent as TimerEvent values; cancel stops it.
 */
package f7

import android.os.CountDownTimer

/**
 * Counts [millis] down on the main thread, reporting each second and the end.
 */
class CountdownTimer(millis: Int, private val onEvent: (TimerEvent) -> Unit) {
    sealed class TimerEvent {
        /**
         * Built here only from millisUntilFinished, so remainingMillis is non-null in events from
         * this class.
         */
        class Tick(val remainingMillis: Long?) : TimerEvent()
        object TimeUp : TimerEvent()
    }

    private val timer = object : CountDownTimer(millis.toLong(), 1000) {
        override fun onTick(millisUntilFinished: Long) = onEvent(TimerEvent.Tick(millisUntilFinished))
        override fun onFinish() = onEvent(TimerEvent.TimeUp)
    }.start()

    fun cancel() {
        timer.cancel()
    }
}

fun countdownTimer(millis: Int, onEvent: (CountdownTimer.TimerEvent) -> Unit) =
    CountdownTimer(millis, onEvent)
