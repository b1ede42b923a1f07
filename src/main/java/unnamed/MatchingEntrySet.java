/*
 * Records a node's header and the ids of those children returned by TreeNode.children(4, node)
 * that pass the filter.
 */
package unnamed;

import java.util.List;

public final class MatchingEntrySet {
    public final IntSet filteredEntries;
    public final NodeHeader header;

    public MatchingEntrySet(TreeNode node, IntFilter filter) {
        this.header = node.header;
        // Capacity is the child count, an upper bound on the number of ids added.
        this.filteredEntries = new IntSet(TreeNode.children(4, node).size());
        List<TreeNode> matchingEntries = TreeNode.children(4, node);
        int size = matchingEntries.size();

        for (int i = 0; i < size; i++) {
            TreeNode child = matchingEntries.get(i);
            if (filter.test(child.id)) {
                this.filteredEntries.add(child.id);
            }
        }
    }
}
