package com.valmevex.numberone.presentation.screens.admin

import com.valmevex.numberone.domain.model.Order

public class OrderItemsKeyAt(
  private val key: Function1<Order, Any>,
  private val items: List<Order>,
) : Function1<Int, Any?> {
  /**
   * Gives the key of the order at position p1. p1 must be a valid index.
   */
  public override fun invoke(p1: Int): Any? = key.invoke(items.get(index = p1))
}
