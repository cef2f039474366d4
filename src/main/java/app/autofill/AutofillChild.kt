package app.autofill

/**
 * A child entry of an [AutofillField].
 */
interface AutofillChild
