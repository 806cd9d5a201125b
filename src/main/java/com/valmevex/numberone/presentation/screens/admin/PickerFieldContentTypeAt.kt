package com.valmevex.numberone.presentation.screens.admin

public class PickerFieldContentTypeAt(
  private val contentType: Function1<Any?, Any?>,
  private val items: List<Any>,
) : Function1<Int, Any?> {
  /**
   * Maps a list position to that item's content type. p1 must be a valid index.
   */
  public override fun invoke(p1: Int): Any? = contentType.invoke(items.get(index = p1))
}
