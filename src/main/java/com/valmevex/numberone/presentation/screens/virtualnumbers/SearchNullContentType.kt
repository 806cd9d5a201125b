/*
 * A content-type function that returns null for every item, so all items report the same type.
 */
package com.valmevex.numberone.presentation.screens.virtualnumbers

object SearchNullContentType : (Any) -> Nothing? {
    override fun invoke(item: Any): Nothing? {
        return null
    }
}
