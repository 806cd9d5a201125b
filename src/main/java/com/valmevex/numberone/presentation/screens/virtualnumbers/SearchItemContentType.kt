/*
 * Turns a per-item content-type lambda into an index-based function by reading items[index].
 */
package com.valmevex.numberone.presentation.screens.virtualnumbers

class SearchItemContentType(
    private val contentType: (item: Any) -> Any?,
    private val items: List<Any>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }

}
