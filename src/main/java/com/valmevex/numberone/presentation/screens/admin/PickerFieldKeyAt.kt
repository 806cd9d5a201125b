package com.valmevex.numberone.presentation.screens.admin

public class PickerFieldKeyAt(
  private val key: Function1<Any?, Any>,
  private val items: List<Any>,
) : Function1<Int, Any?> {
  /**
   * Maps a list position to that item's key. p1 must be a valid index.
   */
  public override fun invoke(p1: Int): Any? = key.invoke(items.get(index = p1))
}
