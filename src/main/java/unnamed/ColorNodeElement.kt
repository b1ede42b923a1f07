/*
 * Holds a color for a node: equality compares colors, createNode builds a ColorNode with it, and
 * updateNode writes it into an existing node.
 */
package unnamed

class ColorNodeElement(val color: Color) : NodeElement() {
	override fun equals(other: Any?): Boolean {
		if (this === other) return true
		val otherModifierElement = (other as? ColorNodeElement) ?: return false
		return color == otherModifierElement.color
	}

	override fun createNode(): NodeImpl = ColorNode().apply { color = this@ColorNodeElement.color }

	override fun updateNode(node: NodeImpl) {
		(node as ColorNode).color = color
	}

	/**
	 * The hash comes from color.value alone.
	 */
	override fun hashCode(): Int = color.value.hashCode()
}
