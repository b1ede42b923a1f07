/*
 * Wraps a Transformer so that two elements count as equal only when they hold the identical
 * instance, and installs that instance on a TransformerNode both when creating a node and when
 * updating one.
 */
package unnamed

internal class NodeElement2(val source: Transformer) : NodeElement() {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is NodeElement2) return false


        val newSource = other.source
        return source === newSource
    }

    override fun hashCode(): Int {
        return source.hashCode()
    }

    override fun create(): NodeImpl {
        return TransformerNode().apply { this.transformer = source }
    }

    override fun update(node: NodeImpl) {
        // Update the existing node when its properties change.
        (node as TransformerNode).transformer = source
    }
}
