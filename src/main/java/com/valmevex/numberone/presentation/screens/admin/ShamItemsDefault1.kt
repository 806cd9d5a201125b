/*
 * Function object that ignores its argument and always returns null.
 */
package com.valmevex.numberone.presentation.screens.admin

object ShamItemsDefault1 : (Any?) -> Nothing? {
    override fun invoke(it: Any?): Nothing? = null
}
