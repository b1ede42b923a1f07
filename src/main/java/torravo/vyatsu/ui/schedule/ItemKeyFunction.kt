/*
 * Builds each lazy-list item key by passing the index and its item to keyFn.
 */
package torravo.vyatsu.ui.schedule

internal class ItemKeyFunction(
    private val keyFn: (Int, Any) -> Any,
    private val items: List<Any>
) : (Int) -> Any {
    override fun invoke(index: Int): Any = keyFn(index, items[index])
}
