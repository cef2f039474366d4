package util

import java.security.MessageDigest

/**
 * SHA-256 of a text, as lower-case hex.
 */
object HashUtils {
    /**
     * The text is encoded as UTF-8. The result is always 64 lower-case hex characters (32 bytes).
     */
    fun hash(text: String): String =
        MessageDigest.getInstance("SHA-256").digest(text.toByteArray())
            .joinToString("") { "%02x".format(it) }
}
