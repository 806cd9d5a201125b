/*
 * Content-type function for picker items; returns null whatever item it gets.
 */
package com.valmevex.numberone.presentation.screens.admin

object PickerFieldDefaultContentType : (Any?) -> Nothing? {
  override fun invoke(item: Any?): Nothing? = null
}
