/*
 * Provides an on-screen numeric keypad that places digits on its keys at random and encrypts the
 * typed text after each key press. onFinishInflate inflates the layout, fills the digit pool and
 * then calls initKeys. initKeys walks every child, sends clicks to onClick and gives each Button
 * without an id its own digit from the pool. onClick writes into inputConnection, which the owner
 * must set before any key has an effect. It reports special keys and the encrypted field text to
 * keyboardWatcher.
 */
package com.zalrodor.safekeyboard

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.ExtractedTextRequest
import android.view.inputmethod.InputConnection
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.zalrodor.provider.core.view.FontStyle
import java.security.SecureRandom
import keyboard.KeyboardWatcher
import keyboard.R
import security.Encryptor
import security.RandomDigits
import app.ui.util.toTypeface

class SafeKeyboardView(context: Context?, attrs: AttributeSet?) : LinearLayout(context, attrs),
    View.OnClickListener {
    private lateinit var numbers: ArrayList<Int>
    private var lastEncrypted: String? = null
    internal var secretKey: String? = null
    internal var inputConnection: InputConnection? = null
    var keyboardWatcher: KeyboardWatcher? = null
    var viewFocused: View? = null

    // The range is inclusive, so the last lookup yields no child
    private fun initKeys(group: ViewGroup) {
        for (i in 0..group.childCount) {
            val child = group.getChildAt(i)
            if (child is ViewGroup)
                initKeys(child)
            // Every view, groups included, gets this keyboard as its listener; onClick ignores any
            // view without a tag.
            child?.setOnClickListener(this)
            if (child is Button) {
                child.typeface = FontStyle.Bold.toTypeface(context)
                // Buttons without an id are digit keys and get a random unused digit
                if (child.id == View.NO_ID) {
                    val random = SecureRandom()
                    // The pick is drawn with SecureRandom and then removed, so each digit appears
                    // on only one key. For example, with 10 digits left, nextInt(10) picks an
                    // index and the next key draws from the remaining 9. If there are more buttons
                    // without an id than digits, nextInt receives 0 and throws.
                    val value = numbers.get(random.nextInt(numbers.size))
                    numbers.remove(value)
                    child.text = value.toString()
                    child.tag = value.toString()
                    child.gravity = Gravity.CENTER
                    child.setTextColor(ContextCompat.getColor(context, R.color.key_text))
                }
            }
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // A keyboard made in code is inflated on its first attach; one inflated from XML already is.
        if (childCount == 0) this.onFinishInflate()
    }

    override fun onClick(v: View?) {
        if (inputConnection == null) return
        // Views without a tag are dropped before the id checks, so the delete, done and next keys
        // react only when they carry a tag.
        if (v?.tag == null) return
        if (v.id == R.id.btn_delete) {
            inputConnection?.deleteSurroundingText(1, 0)
            keyboardWatcher?.onSpecialKey(v, 7)
            return
        }
        if (v.id == R.id.btn_done) {
            keyboardWatcher?.onSpecialKey(v, 6)
            return
        }
        if (v.id == R.id.btn_next) {
            keyboardWatcher?.onSpecialKey(v, 5)
            return
        }

        val keyNumber = v.tag.toString()
        inputConnection?.commitText(keyNumber, 1)
        // After the commit, the whole extracted field text is encrypted, not only the new digit,
        // so each result covers everything typed so far.
        val text = inputConnection?.getExtractedText(ExtractedTextRequest(), 0)?.text.toString()
        val encrypted = Encryptor().encrypt(
            text,
            "YOUR_16_CHAR_KEY",
            secretKey
        )
        lastEncrypted = encrypted
        keyboardWatcher?.onKeyEncrypted(viewFocused, lastEncrypted)
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        val inflate = LayoutInflater.from(context).inflate(R.layout.view_safe_keyboard, null, false)
        inflate.findViewById<TextView>(R.id.txt_title).typeface = FontStyle.Bold.toTypeface(context)
        // numbers must be filled before initKeys runs, because initKeys draws from it and the
        // property is lateinit.
        numbers = RandomDigits().digits(0, 9, true)
        addView(inflate)
        initKeys(this)
    }

}
