/*
 * Given a ListScopeBuilder, registers one lazy item for each element of the captured list. Keys
 * come from ListKeyLambda, and content comes from ListItemContent wrapped in a ComposableBlock.
 * Kind 0 and every other kind differ only in the integer selectors handed to those two lambdas.
 */
package unnamed;

import java.util.List;

public final class IndexedListFunction implements Transformer {
    public final int kind;
    public final List items;
    public final Transformer itemContent;

    public IndexedListFunction(List items, Transformer itemContent, int kind) {
        this.kind = kind;
        this.items = items;
        this.itemContent = itemContent;
    }

    @Override
    public final Object transform(Object t) {
        int n = this.kind;
        final Unit result = Unit.INSTANCE;
        final Transformer content = this.itemContent;
        final List list = this.items;
        final ListScopeBuilder scope = (ListScopeBuilder) t;
        switch (n) {
            case 0: {
                // The size is read when transform runs, so elements added to the list later are
                // only registered on the next call.
                final int size = list.size();
                final ListKeyLambda keyLambda = new ListKeyLambda(4, list);
                final ListItemContent itemLambda = new ListItemContent(list, content, 1);
                // Both branches pass null as the second argument and use the same block key,
                // 802480018.
                scope.items(size, null, keyLambda, new ComposableBlock(itemLambda, true, 802480018));
                return result;
            }
            default: {
                final int size = list.size();
                final ListKeyLambda keyLambda = new ListKeyLambda(3, list);
                final ListItemContent itemLambda = new ListItemContent(list, content, 0);
                scope.items(size, null, keyLambda, new ComposableBlock(itemLambda, true, 802480018));
                return result;
            }
        }
    }

}
