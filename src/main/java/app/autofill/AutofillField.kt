/*
 * Holds one autofill node: its child list, optional metadata that only this class may assign, and
 * a fill callback, with value equality over all three.
 */
package app.autofill

import extras.AutofillExtras

class AutofillField {
    companion object {
        
    }

    /**
     * Empty until assigned.
     */
    var children : List<AutofillChild> = emptyList()
    var metadata : AutofillExtras? = null
        private set

    
    var onFill : ((String) -> Unit)? = null

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is AutofillField) return false
        if (children != other.children) return false
        if (metadata != other.metadata) return false
        // Function values compare by reference, so two fields holding separate lambdas with the
        // same body are unequal.
        if (onFill != other.onFill) return false
        return true
    }

    override fun hashCode(): Int {
        var result = children.hashCode()
        result = 31 * result + (metadata?.hashCode() ?: 0)
        result = 31 * result + (onFill?.hashCode() ?: 0)
        return result
    }
}
