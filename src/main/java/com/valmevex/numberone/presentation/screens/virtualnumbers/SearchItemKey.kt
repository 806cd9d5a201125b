/*
 * Returns the key lambda's result for items[index], so each key depends on the item and not on its
 * position.
 */
package com.valmevex.numberone.presentation.screens.virtualnumbers

class SearchItemKey(
    private val key: (item: Any) -> Any,
    private val items: List<Any>
) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        return key(items[index])
    }

}
