/*
 * Empty sealed class; its subclasses must share its package and module.
 */
package app.textrange

sealed class UtilityHolder
