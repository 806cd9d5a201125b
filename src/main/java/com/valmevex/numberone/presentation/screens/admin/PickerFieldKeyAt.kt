package com.valmevex.numberone.presentation.screens.admin

class PickerFieldKeyAt(
  private val key: (Any?) -> Any,
  private val items: List<Any>,
) : (Int) -> Any? {
  /**
   * Maps a list position to that item's key. index must be valid.
   */
  override fun invoke(index: Int): Any? = key(items[index])
}
