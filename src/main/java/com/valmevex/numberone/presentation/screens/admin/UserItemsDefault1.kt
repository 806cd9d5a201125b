/*
 * Always returns null for any input, whatever its type.
 */
package com.valmevex.numberone.presentation.screens.admin

object UserItemsDefault1 : (Any?) -> Nothing? {
    override fun invoke(it: Any?): Nothing? = null
}
