package com.valmevex.numberone.presentation.screens.virtualnumbers

/**
 * Gives every search item a null content type, so they all share one type.
 */
object SearchNullContentType : (Any) -> Nothing? {
    override fun invoke(p1: Any): Nothing? {
        return null
    }
}
