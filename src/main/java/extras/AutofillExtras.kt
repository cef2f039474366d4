package extras

/**
 * Extra metadata attached to an autofill field.
 */
interface AutofillExtras
