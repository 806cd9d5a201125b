/*
 * Key selector that ignores its item and always returns null.
 */
package com.valmevex.numberone.presentation.screens.virtualnumbers

private object NullItemKey : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
