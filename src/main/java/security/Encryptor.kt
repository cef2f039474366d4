package security

import android.util.Base64
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

/**
 * AES/CBC of a text with a 16-character [key] and the first 16 bytes of [secret] as IV, in Base64;
 * null when it cannot be encrypted.
 */
class Encryptor {
    fun encrypt(text: String, key: String, secret: String?): String? = runCatching {
        // Cut or zero-padded to 16 bytes, the AES block size; a 20-byte secret keeps its first 16.
        val iv = (secret ?: "").toByteArray().copyOf(16)
        val cipher = Cipher.getInstance("AES/CBC/PKCS5Padding")
        // key must encode to 16, 24 or 32 bytes, or init throws and encrypt returns null.
        cipher.init(Cipher.ENCRYPT_MODE, SecretKeySpec(key.toByteArray(), "AES"), IvParameterSpec(iv))
        Base64.encodeToString(cipher.doFinal(text.toByteArray()), Base64.NO_WRAP)
    }.getOrNull()
}
