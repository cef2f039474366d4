package app.payment.model

import app.data.PurchaseData
import com.google.gson.annotations.SerializedName

/**
 * Sku item
 *
 * @property description about sku item
 * @property requireField the required fields that need to get from user to generate payment request
 * @property merchant The merchants information of current item
 */
class SkuItem : PurchaseData() {
    /**
     * The SKU id of current item
     */
    var skuId: String? = null

    /**
     * The merchants information of current item
     */
    var merchant: PaymentInfo.MerchantInfo? = null
        /**
         * The setters are private, so these values come only from deserialization.
         */
        private set
    var description: String? = null
        private set
    var price: Long = 0L
        private set

    /**
     * Filled from the required_fields key and read through requiredFields.
     */
    @SerializedName("required_fields")
    private var requireField: RequiredFields? = null
    val requiredFields
        get() = requireField

    /**
     * @property name The user's name information
     * @property email The user's email information
     * @property mobile The user mobile information
     * @property description The description information
     */
    class RequiredFields : PurchaseData() {
        /**
         * Each field is null when the response leaves it out.
         */
        var name: Field? = null
            private set
        var email: Field? = null
            private set
        var mobile: Field? = null
            private set
        var description: Field? = null
            private set
    }

    /**
     * Field info
     *
     * @property status Whether the field is optional, required or hidden
     * @property placeholder The displayable text on input field for client
     */
    class Field : PurchaseData() {
        var status: FieldStatus? = null
            private set

        var placeholder: String? = null
            private set

        /**
         * Two fields are equal when both status and placeholder match; nulls compare equal to
         * nulls.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            return other is Field && status == other.status && placeholder == other.placeholder
        }

        /**
         * Hash uses the same two properties as equals, with 0 for null, so equal fields always
         * hash alike.
         */
        override fun hashCode(): Int =
            (status?.hashCode() ?: 0) * 31 + (placeholder?.hashCode() ?: 0)

        override fun toString(): String = "Field(status=$status, placeholder=$placeholder)"
    }

    /**
     * The constants are lower case to match the status strings; the value parameter is not kept as
     * a property.
     */
    enum class FieldStatus(value: String) {
        optional(value = "optional"),
        required(value = "required"),
        hidden(value = "hidden")
    }
}
