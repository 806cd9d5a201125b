package com.valmevex.numberone.presentation.screens.admin

import com.valmevex.numberone.domain.model.Order

/**
 * Returns null for every order, so all items share one content type.
 */
public object OrderItemsLambdaDefaultContentType : Function1<Order, Nothing?> {
  public override fun invoke(p1: Order): Nothing? = null
}
