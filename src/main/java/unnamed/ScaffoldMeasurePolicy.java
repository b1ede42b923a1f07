/*
 * Measures scaffold slots in a fixed order: top bar, snackbar, floating button, bottom bar and
 * then main content, each through subcompose with its ScaffoldSlot key. Earlier sizes decide the
 * button's position and offset, the snackbar offset, and the insets written to stateHolder before
 * main content is composed. All results go to a ScaffoldContent that is laid out at the full
 * maximum size.
 */
package unnamed;

public final class ScaffoldMeasurePolicy implements Function2 {
    /**
     * 0 places the button at the start, 2 or 3 at the end, and other values centre it; 3 also
     * offsets it from the bottom inset even when a bottom bar exists.
     */
    public final int fabPlacement;

    public final WindowInsets insets;
    public final Function2 topBar;
    public final Function2 snackbar;
    public final Function2 fab;
    public final Function2 bottomBar;
    public final StateHolder stateHolder;
    public final Function2 mainContent;

    public ScaffoldMeasurePolicy(WindowInsets windowInsets, Function2 top, Function2 snack, Function2 fab, int fabPlacement,
                          Function2 bottomBar, StateHolder si, Function2 contentBlock) {
        insets = windowInsets;
        topBar = top;
        snackbar = snack;
        this.fab = fab;
        this.fabPlacement = fabPlacement;
        this.bottomBar = bottomBar;
        stateHolder = si;
        mainContent = contentBlock;
    }

    @Override public Object invoke(Object measureScope, Object dimensions) {
        MeasureScope ms = (MeasureScope) measureScope;
        int maxWidth = Dimensions.maxWidth(((Dimensions) dimensions).packed);
        int maxHeight = Dimensions.maxHeight(((Dimensions) dimensions).packed);
        // Used as they are for both bars and the main content; the snackbar and button get these
        // constraints shifted by the negated start-plus-end and bottom insets.
        long looseConstraints = Dimensions.fromLimits(((Dimensions) dimensions).packed, 0, 0, 0, 0, 10);
        WindowInsets insets = this.insets;
        LayoutDirection layoutDirection = ms.getLayoutDirection();
        int currentStartInset = insets.getLeft(ms, layoutDirection);
        WindowInsets insets1 = this.insets;
        LayoutDirection layoutDirection1 = ms.getLayoutDirection();
        int currentEndInset = insets1.getRight(ms, layoutDirection1);
        WindowInsets insets2 = this.insets;
        int currentBottomInset = insets2.getBottom(ms);
        ScaffoldSlot slot = ScaffoldSlot.TopBar;
        Measurable measurable = (Measurable) uv.j0(ms.subcompose(topBar, slot));
        Placeable topBarPlaceable = measurable.measure(looseConstraints);
        measurable = (Measurable) uv.j0(ms.subcompose(snackbar, ScaffoldSlot.Snackbar));
        long constraints = i10.i(-currentStartInset - currentEndInset, -currentBottomInset, looseConstraints);
        Placeable snackbarPlaceable = measurable.measure(constraints);
        measurable = (Measurable) uv.j0(ms.subcompose(fab, ScaffoldSlot.Fab));
        Placeable fabPlaceable = measurable.measure(i10.i(-currentStartInset - currentEndInset, -currentBottomInset, looseConstraints));
        // A 0×0 button gets no placement and a null offset. Example in Ltr with 16dp rounding to
        // 32px, start inset 10, end inset 0, width 400 and button width 56: placement 0 gives 42,
        // 2 gives 312, and 1 gives (400 - 56 + 10) / 2 = 177. Rtl swaps the start and end cases.
        Placement fabPlacement = (fabPlaceable.width == 0 && fabPlaceable.height == 0) ? null : new Placement(
                this.fabPlacement == 0
                        ? (ms.getLayoutDirection() == LayoutDirection.Ltr
                        ? ms.roundToPx(16.0f) + currentStartInset
                        : maxWidth - ms.roundToPx(16.0f) - fabPlaceable.width - currentEndInset)
                        : (this.fabPlacement == 2 || this.fabPlacement == 3
                        ? (ms.getLayoutDirection() == LayoutDirection.Ltr
                        ? maxWidth - ms.roundToPx(16.0f) - fabPlaceable.width - currentEndInset
                        : ms.roundToPx(16.0f) + currentStartInset)
                        : (maxWidth - fabPlaceable.width + currentStartInset - currentEndInset) / 2),
                fabPlaceable.height
        );
        measurable = (Measurable) uv.j0(ms.subcompose(bottomBar, ScaffoldSlot.BottomBar));

        Placeable bottomBarPlaceable = measurable.measure(looseConstraints);
        boolean isBottomBarPlaceableEmpty = (bottomBarPlaceable.width == 0 && bottomBarPlaceable.height == 0);
        // With y 56, bar height 80 and 16dp as 32, the offset is 168. When there is no bar or
        // placement is 3, 16dp plus the bottom inset replaces bar height plus 16dp.
        Integer fabOffsetFromBottom = (fabPlacement != null) ? (
                fabPlacement.y + ((isBottomBarPlaceableEmpty || this.fabPlacement == 3)
                        ? (ms.roundToPx(16.0f) + insets.getBottom(ms))
                        : (bottomBarPlaceable.height + ms.roundToPx(16.0f)))) : null;

        // 0 for a zero-height snackbar. Otherwise it is the snackbar height plus the first present
        // of the button offset, the bar height or the bottom inset: a height of 48 with only an
        // inset of 24 gives 72.
        int it = 0;
        if (snackbarPlaceable.height != 0) {
            int offset;
            if (fabOffsetFromBottom != null) {
                offset = fabOffsetFromBottom;
            } else {
                Integer bottomBarHeight = bottomBarPlaceable.height;
                if (isBottomBarPlaceableEmpty) {
                    // An empty bar counts as absent, so the bottom inset is used rather than a
                    // height of 0.
                    bottomBarHeight = null;
                }
                offset = bottomBarHeight != null ? bottomBarHeight : insets.getBottom(ms);
            }
            it = snackbarPlaceable.height + offset;
        }

        ScaffoldSpacing slots = new ScaffoldSpacing(insets, ms);
        // Non-empty bars give the top and bottom insets as their heights in dp; otherwise these
        // come from the window insets through ScaffoldSpacing.
        float topInset = (topBarPlaceable.width == 0 && topBarPlaceable.height == 0)
                ? slots.topInset() : ms.toDp(topBarPlaceable.height);
        float bottomInset = (isBottomBarPlaceableEmpty) ? slots.bottomInset() : ms.toDp(bottomBarPlaceable.height);

        float startInset = Flags.startInset(slots, ms.getLayoutDirection());
        float endInset = Flags.endInset(slots, ms.getLayoutDirection());
        ScaffoldInsets setInS = new ScaffoldInsets(startInset, topInset, endInset, bottomInset);
        // Set before main content is composed, so that content reads this pass's insets.
        stateHolder.insetsState.setValue(setInS);
        measurable = (Measurable) uv.j0(ms.subcompose(mainContent, ScaffoldSlot.MainContent));
        Placeable mainContentPlaceable = measurable.measure(looseConstraints);
        ScaffoldContent contentState = new ScaffoldContent(
                mainContentPlaceable,
                topBarPlaceable,
                snackbarPlaceable,
                maxWidth,
                insets,
                ms,
                maxHeight,
                it,
                bottomBarPlaceable,
                fabPlacement,
                fabPlaceable,
                fabOffsetFromBottom
        );
        return ms.layout(maxWidth, maxHeight, Defaults.alignmentLines, contentState);
    }
}
