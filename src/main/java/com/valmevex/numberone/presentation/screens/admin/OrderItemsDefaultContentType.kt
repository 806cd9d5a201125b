/*
 * Returns null for every order, the lazy list's default content type.
 */
package com.valmevex.numberone.presentation.screens.admin

import com.valmevex.numberone.domain.model.Order

object OrderItemsDefaultContentType : (Order) -> Nothing? {
  override fun invoke(order: Order): Nothing? = null
}
