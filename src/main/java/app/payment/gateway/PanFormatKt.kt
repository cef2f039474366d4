/*
 * Card-number helpers: string extensions strip dashes, regroup characters with a separator and run
 * a Luhn check. Edit-text extensions use them to insert dashes during typing and to turn the text
 * red when more than 15 characters fail the check. Other helpers route click, focus and
 * selection-action callbacks to one listener, convert a year and split slash-separated date text.
 */
@file:JvmName("PanFormatKt")

package app.payment.gateway

import android.os.Build
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import androidx.appcompat.widget.AppCompatEditText
import androidx.core.content.ContextCompat
import app.payment.listener.OnClickableFocusListener
import java.util.Calendar
import java.util.Date
import kotlin.math.min

/**
 * Returns year minus 621, e.g. 2024 gives 1403. dayOffset is 79 or 80, so both branches subtract
 * 622 before the final plus one.
 */
fun toPersianYear(year: Int): Int {
    val calendar: Calendar = Calendar.getInstance()
    calendar.set(Calendar.YEAR, year)
    val date: Date = calendar.time
    val gregorianYear: Int = date.year + 1900
    val persianYear: Int = if (gregorianYear % 4 != 0) {
        gregorianYear - 622
    } else {
        val dayOffset = if (gregorianYear >= 1996) 79 else 80
        if (dayOffset < 0) gregorianYear - 621 else gregorianYear - 622
    }
    return persianYear + 1
}

//Remove Dash
fun String.panWithoudDash(): String =
    this.trim().replace("-", "")


//Add Dash
fun String.divisionBy(separator: Char = '-', groupSize: Int = 4): String {
    // Cuts chunks of groupSize, the last possibly shorter, and joins them with the separator
    // without a trailing one, so "1234567890" gives "1234-5678-90". groupSize must be positive for
    // step.
    return (0 until this.length step groupSize)
        .map {
            this.substring(
                it,
                min(
                    it + groupSize,
                    this.length
                )
            )
        }
        .joinToString(separator = "") { "$it$separator" }.removeSuffix("$separator")
}

//Add Pan Formatting
inline fun AppCompatEditText.enablePanFormat() {
    this.addTextChangedListener(object : TextWatcher {
        override fun afterTextChanged(s: Editable) {
            try {
                // Lengths 5, 10 and 15 are dash positions. A dash typed there is removed, and a
                // digit gets a dash inserted before it, so "12345" becomes "1234-5". These edits
                // re-enter the watcher, but the new length is no longer a multiple of 5, so it
                // stops there.
                if (s.isNotEmpty() && s.length % 5 == 0) {
                    val lastIndexChar = s[s.length - 1]
                    if ("-" == lastIndexChar.toString()) {
                        s.delete(s.length - 1, s.length)
                    }
                    if (Character.isDigit(lastIndexChar) && TextUtils.split(
                            s.toString(),
                            "-"
                        ).size <= 19
                    ) {
                        s.insert(s.length - 1, "-")
                    }
                }

                val pan = s.toString().panWithoudDash()
                // Stays black up to 15 characters, so a number still being typed is not flagged.
                val color =
                    if (pan.length > 15 &&
                        !pan.isValidPan()
                    )
                        android.R.color.holo_red_dark
                    else android.R.color.black
                this@enablePanFormat.setTextColor(
                    ContextCompat.getColor(
                        context,
                        color
                    )
                )

            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        override fun beforeTextChanged(
            s: CharSequence?,
            start: Int,
            count: Int,
            after: Int
        ) {
        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
    })
}

inline fun AppCompatEditText.setPan(pan: String, groupSize: Int = 4) {
    val color =
        if (pan.length > 15 &&
            !pan.isValidPan()
        )
            android.R.color.holo_red_dark
        else android.R.color.black

    this.setTextColor(
        ContextCompat.getColor(
            context,
            color
        )
    )

    // Setting the text also runs any enablePanFormat watcher, which recolours from the grouped
    // text.
    this.setText(
            pan
                .divisionBy(
                    '-',
                    groupSize
                )
            )
}

fun AppCompatEditText.setOnClickableFocusChangeListener(onClickableFocusListener: OnClickableFocusListener) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        this.showSoftInputOnFocus = false
    this.customSelectionActionModeCallback = onClickableFocusListener
    this.setOnClickListener(onClickableFocusListener)
    this.onFocusChangeListener = onClickableFocusListener
    this.clearFocus()
}

inline fun AppCompatEditText.getPanWithoutDash(): String =
    this.text.toString().panWithoudDash()

// Luhn checksum over the digits, dashes ignored
fun String.isValidPan(): Boolean {
    var sum = 0
    var alt = false

    val number = this.replace("-", "")

    // Doubles every second digit from the right, and a doubled value over 9 becomes its digit sum,
    // e.g. 7 gives 14, then 5. Empty input sums to 0 and passes.
    for (i in number.length - 1 downTo 0) {
        // Any character other than a digit or dash throws NumberFormatException.
        val n = number.substring(i, i + 1).toInt()
        var temp = n

        if (alt) {
            temp *= 2
            if (temp > 9) {
                temp = temp % 10 + 1
            }
        }

        sum += temp
        alt = !alt
    }

    return sum % 10 == 0
}

// Splits the "/"-separated date text into its first and last parts
inline fun AppCompatEditText.toSplitedDate(): SplitDate? {
    // Without a slash, first and last are the same part. Middle parts are dropped, so "12/05/27"
    // yields 12 and 27.
    return this.text
        ?.split("/")
        ?.run { SplitDate(first().trim(), last().trim()) }
}

fun AppCompatEditText.isEmpty(): Boolean =
    this.text.isNullOrEmpty()
