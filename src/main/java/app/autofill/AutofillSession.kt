package app.autofill

/**
 * An autofill session bound to a host view.
 */
interface AutofillSession
