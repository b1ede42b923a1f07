/*
 * Implements a two-argument composable function in one of two modes chosen by the constructor.
 * Kind 0 draws a badge from a modifier and a packed size, while kind 1 passes its long and wrapped
 * function to CursorUtil.invokeContent. Both modes return Unit, and p1 must be the current
 * Composer. In kind 0, p2 is an Integer change mask.
 */
package unnamed;

public final class ComposableLambdaImpl implements Function2 {
    public final int kind;
    public final long hash;
    public final Object content;

    @Override
    public final Object invoke(Object p1, Object p2) {
        // Any kind other than 0 takes the default branch, and only the second constructor sets a
        // different kind.
        switch (this.kind) {
            case 0: {
                Modifier modifier = (Modifier) this.content;
                Composer composer = (Composer) p1;
                int changed = (Integer) p2;

                // Work runs only when shouldExecute agrees, given the lowest changed bit and
                // whether the low two bits differ from 2. Otherwise skipToGroupEnd leaves the
                // earlier output in place.
                if (composer.shouldExecute(changed & 1, (changed & 3) != 2)) {
                    long size = this.hash;
                    // an unspecified size renders the content directly
                    if (size != 9205357640488583168L) {
                        composer.startReplaceableGroup(-1244013944);
                        Modifier sized = SizeKt.size(modifier, DpKt.width(size), DpKt.height(size), 0.0F, 0.0F, 12);
                        MeasurePolicy measurePolicy = BoxKt.boxMeasurePolicy(Alignment.TopStart, false);
                        int compositeKeyHash = Long.hashCode(composer.compositeKeyHash);
                        CompositionLocalMap currentCompositionLocalMap = composer.getCurrentCompositionLocalMap();
                        Modifier materialized = EqualsUtil.materializeModifier(composer, sized);
                        NodeConstructor constructor = ComposeUiNodeCompanion.Constructor;

                        composer.startReusableNode();
                        // A reused node is updated in place, and a fresh one is created only while
                        // the composer is inserting new content.
                        if (composer.inserting) {
                            composer.createNode(constructor);
                        } else {
                            composer.useNode();
                        }

                        // These setters apply the measure policy, composition locals, key hash and
                        // modifier to the current node before its child badge is emitted.
                        ComposerHelpers.set(composer, ComposeUiNodeCompanion.SetMeasurePolicy, measurePolicy);
                        ComposerHelpers.set(composer, ComposeUiNodeCompanion.SetLocalMap, currentCompositionLocalMap);
                        ComposerHelpers.setInt(composer, compositeKeyHash, ComposeUiNodeCompanion.SetCompositeKeyHash);
                        ComposerHelpers.init(composer, ComposeUiNodeCompanion.SetModifier);
                        ComposerHelpers.set(composer, ComposeUiNodeCompanion.SetMaterialized, materialized);

                        BackdropKt.Badge(null, composer, 0, 1);

                        // The first end closes the node opened above and the second closes the
                        // replaceable group, while the other branch needs only the group end.
                        composer.end(true);
                        composer.end(false);
                    } else {
                        composer.startReplaceableGroup(-1243644858);
                        BackdropKt.Badge(modifier, composer, 0, 0);
                        composer.end(false);
                    }
                } else {
                    composer.skipToGroupEnd();
                }
                return Unit.INSTANCE;
            }

            default: {
                Function2 function = (Function2) this.content;
                Composer composer = (Composer) p1;
                CursorUtil.invokeContent(this.hash, function, composer, ComposerHelpers.dummyKey(1));
                return Unit.INSTANCE;
            }
        }
    }

    public ComposableLambdaImpl(long p, Modifier modifier) {
        this.kind = 0;
        this.hash = p;
        this.content = modifier;
    }

    public ComposableLambdaImpl(long p, Function2 function, int i) {
        this.kind = 1;
        this.hash = p;
        this.content = function;
    }
}
