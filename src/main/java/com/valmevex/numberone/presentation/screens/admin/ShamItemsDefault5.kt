/*
 * Ignores any argument and always returns null, for use as an empty default.
 */
package com.valmevex.numberone.presentation.screens.admin

object ShamItemsDefault5 : (Any?) -> Nothing? {
    override fun invoke(it: Any?): Nothing? = null
}
