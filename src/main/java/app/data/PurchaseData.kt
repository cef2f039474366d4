package app.data

import com.google.gson.Gson

/**
 * Base of the SDK's response models, which Gson fills field by field.
 */
open class PurchaseData {
    /**
     * Reads [json] into a new instance of this object's own class.
     */
    fun parse(json: String): PurchaseData = Gson().fromJson(json, this::class.java)
}
