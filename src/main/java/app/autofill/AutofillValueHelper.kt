/*
 * Forwards autofill reads and writes on ViewStructure and AutofillValue one-to-one, and the
 * annotation limits them to API 26 and above.
 */
package app.autofill

import android.os.Build
import android.view.ViewStructure
import android.view.autofill.AutofillId
import android.view.autofill.AutofillValue
import androidx.annotation.RequiresApi

@RequiresApi(Build.VERSION_CODES.O)
object AutofillValueHelper {
    public fun getAutofillId(structure:ViewStructure): AutofillId? = structure.autofillId
    public fun isDate(value:AutofillValue): Boolean = value.isDate
    public fun isList(value:AutofillValue): Boolean = value.isList
    public fun isText(value:AutofillValue): Boolean = value.isText
    public fun isToggle(value:AutofillValue): Boolean = value.isToggle
    public fun setAutofillHints(structure:ViewStructure, hints:Array<String>) = structure.setAutofillHints(hints)
    /**
     * Gives the node a virtual id under the parent view's AutofillId, which lets one view expose
     * several fillable children.
     */
    public fun setAutofillId(structure:ViewStructure, parent:AutofillId, virtualId:Int) = structure.setAutofillId(parent , virtualId)
    public fun setAutofillType(structure:ViewStructure,type:Int) = structure.setAutofillType(type);
    /**
     * AutofillValue.getTextValue throws IllegalStateException when the value is not text, so check
     * isText first.
     */
    public fun getTextValue(value: AutofillValue): CharSequence = value.textValue
}
