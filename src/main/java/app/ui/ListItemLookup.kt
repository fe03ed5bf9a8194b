/*
 * Acts as a one-argument function chosen by kind. Kinds 0 to 8 look up the item at the numeric
 * argument and return null. Other kinds place every item, cast to Placeable, within the given
 * placement scope.
 */
package app.ui

import androidx.compose.ui.layout.Placeable

class ListItemLookup(
  val kind: Int,
  val items: List<*>,
) : Function1<Any?, Any?> {
  override fun invoke(argument: Any?): Any? =
    when (kind) {
      0 -> {
        // The element is read but discarded; an index outside items throws.
        items[(argument as Number).toInt()]
        null
      }
      1 -> {
        items[(argument as Number).toInt()]
        null
      }
      2 -> {
        items[(argument as Number).toInt()]
        null
      }
      3 -> {
        items[(argument as Number).toInt()]
        null
      }
      4 -> {
        items[(argument as Number).toInt()]
        null
      }
      5 -> {
        items[(argument as Number).toInt()]
        null
      }
      6 -> {
        items[(argument as Number).toInt()]
        null
      }
      7 -> {
        items[(argument as Number).toInt()]
        null
      }
      8 -> {
        items[(argument as Number).toInt()]
        null
      }
      else -> {
        val scope = argument as Placeable.PlacementScope
        // Every placeable is put at the origin.
        items.forEach { item -> with(scope) { (item as Placeable).place(0, 0) } }
        Unit
      }
    }
}
