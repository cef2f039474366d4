package app.ui.holder

/**
 * Binding behaviour shared by view holders.
 */
interface ViewBinder
