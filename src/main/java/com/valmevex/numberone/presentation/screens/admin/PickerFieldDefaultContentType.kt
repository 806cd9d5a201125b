package com.valmevex.numberone.presentation.screens.admin

/**
 * Returns null for every item, so all items share one content type.
 */
public object PickerFieldDefaultContentType : Function1<Any?, Nothing?> {
  public override fun invoke(p1: Any?): Nothing? = null
}
