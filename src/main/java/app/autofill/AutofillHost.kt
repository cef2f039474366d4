package app.autofill

import android.view.View
import android.view.autofill.AutofillManager

class AutofillHost(internal val view: View, internal val autofillTree: AutofillTree): AutofillSession {

    /**
     * Android [AutofillManager] if available in the system. This is the proxy in the application
     *  process to the system service.
     */
    internal val autofillManager = view.context.getSystemService(AutofillManager::class.java)
        ?: error("Autofill service could not be located.")

    /**
     * Marks the host view as relevant to autofill so the system includes it when building the
     * autofill structure.
     */
    init {
        view.importantForAutofill = View.IMPORTANT_FOR_AUTOFILL_YES
    }
}
