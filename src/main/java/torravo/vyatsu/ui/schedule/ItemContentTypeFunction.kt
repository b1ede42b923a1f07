package torravo.vyatsu.ui.schedule

/**
 * Every index maps to null, so all items share one content type.
 */
internal class ItemContentTypeFunction(
    private val items: List<Any>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        // No content type is set; the item is still read, so an invalid index fails here.
        items[index]
        return null
    }
}
