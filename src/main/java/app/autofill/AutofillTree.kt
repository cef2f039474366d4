package app.autofill

class AutofillTree {

    /**
     * Keyed by id; putting a field under an existing id replaces the previous one.
     */
    val fields = mutableMapOf<Int, AutofillField>()

    // Returns null when no field with this id has a fill callback
    fun fillField(id: Int, value: String) : Unit? =
        fields[id]?.onFill?.invoke(value)

}
