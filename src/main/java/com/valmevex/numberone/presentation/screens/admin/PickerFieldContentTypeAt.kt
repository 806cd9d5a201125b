package com.valmevex.numberone.presentation.screens.admin

class PickerFieldContentTypeAt(
  private val contentType: (Any?) -> Any?,
  private val items: List<Any>,
) : (Int) -> Any? {
  /**
   * Maps a list position to that item's content type. index must be valid.
   */
  override fun invoke(index: Int): Any? = contentType(items[index])
}
