package com.valmevex.numberone.presentation.screens.admin

import com.valmevex.numberone.domain.model.Order

class OrderItemsKeyAt(
  private val key: (Order) -> Any,
  private val items: List<Order>,
) : (Int) -> Any? {
  /**
   * Gives the key of the order at position index. It must be a valid index.
   */
  override fun invoke(index: Int): Any? = key(items[index])
}
