package app.serialization

import android.os.Bundle
import app.data.PurchaseData
import com.google.gson.Gson

/**
 * Carries the SDK's models between screens as JSON.
 */
object BundleUtils {
    /**
     * JvmStatic, so Java callers can call BundleUtils.toJson without INSTANCE.
     */
    @JvmStatic
    fun toJson(value: Any?): String = Gson().toJson(value)

    /**
     * Returns null for empty text; malformed JSON throws instead.
     */
    fun <T> deserialize(json: String, type: Class<T>): T? = Gson().fromJson(json, type)

    /**
     * The fragments read the model back from "EXTRA_SERIALIZED_OBJECT".
     */
    fun toBundle(data: PurchaseData): Bundle = Bundle().apply {
        putString("EXTRA_SERIALIZED_OBJECT", toJson(data))
    }
}
