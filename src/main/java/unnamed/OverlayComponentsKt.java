/*
 * Two functions that follow the composer's restart-group protocol. Each computes a dirty mask,
 * asks the composer whether to run, resolves defaults when the caller left them unset, then
 * registers a restart block holding the resolved arguments. LoadingOverlay keeps a remembered
 * visibility state, feeds isLoading into it and shows the overlay while either flag of that state
 * is true, with offset and compute state remembered across calls. DropdownMenuContent resolves
 * item colors, options and modifier defaults and delegates to DropdownMenus.show.
 */
package unnamed;

public abstract class OverlayComponentsKt {

    public static final PaddingValues defaultContentPadding = new PaddingValues(14);

    public static final void LoadingOverlay(boolean isLoading, Function0 onDismissRequest, Modifier modifier,
            long usePlatformDefaultWidth, Brush contentColor, PaddingValues contentPadding, Shape shape, long elevation,
            float fontSize, Receiver content, Sink composer, int changed) {
        composer.startRestartGroup(1725609375);
        // Only isLoading is passed to composer.changed, adding 4 when it changed and 2 when not;
        // the result is ORed with the caller's bits and a fixed mask before it reaches
        // shouldExecute.
        int dirty = changed | (composer.changed(isLoading) ? 4 : 2) | 0x364b2c00;
        PaddingValues padding;
        Brush color;
        Shape shape1;
        // When the composer reports nothing to do, the else branch skips the group and keeps the
        // passed values for the restart block.
        if (composer.shouldExecute(dirty & 1, (0x12492493 & dirty) != 306783378)) {
            composer.startDefaults();
            // Bit 1 of changed with the composer not skipping means defaults were already
            // resolved, so the passed values are used unchanged.
            if ((changed & 1) != 0 && !composer.getSkipping()) {
                composer.skipToGroupEnd();
                color = contentColor;
                padding = contentPadding;
                shape1 = shape;
            } else {
                // Defaults: a zero packed offset and theme-provided values.
                long zeroBits = Float.floatToRawIntBits(0.0F);
                // Both halves hold the raw bits of 0.0f, which are 0, so the packed value is 0L;
                // the reassigned parameters, including elevation and fontSize, are what the
                // restart block later captures.
                usePlatformDefaultWidth = Float.floatToRawIntBits(0.0F) & 0xffffffffL | zeroBits << 32;
                color = Colors.contentColor(composer);
                float spacing = Dimens.SPACING;
                shape1 = Shapes.current(ByteArrays.SHAPE, composer);
                elevation = Themes.elevation(ByteArrays.ELEVATION, composer);
                fontSize = Dimens.SPACING;
                padding = OverlayComponentsKt.defaultContentPadding;
            }
            composer.endDefaults();

            // The visibility state is created once, with FALSE, while the slot still holds the
            // empty marker, and is reused on later compositions.
            Object remembered = composer.rememberedValue();
            Types empty = Markers.EMPTY;
            if (remembered == empty) {
                remembered = new VisibilityState(Boolean.FALSE);
                composer.updateRememberedValue(remembered);
            }
            VisibilityState visibility = (VisibilityState) remembered;
            Boolean target = isLoading;
            // Written on every run, so visible always follows the latest isLoading.
            visibility.visible.setValue(target);

            // The two branches open groups with different keys; the empty branch still opens and
            // closes one, so both paths produce a group.
            if (!(Boolean) visibility.loading.getValue() && !(Boolean) visibility.visible.getValue()) {
                composer.startReplaceableGroup(1166965571);
                composer.endReplaceableGroup(false);
            } else {
                composer.startReplaceableGroup(1165905588);

                Object rememberedOffset = composer.rememberedValue();
                if (rememberedOffset == empty) {
                    long zero = OffsetValue.ZERO;
                    rememberedOffset = LazyKt.mutableStateOf(new OffsetValue(zero));
                    composer.updateRememberedValue(rememberedOffset);
                }
                MutableValueHolder offsetState = (MutableValueHolder) rememberedOffset;

                Settings settings = (Settings) composer.consume(CompositionLocals.LOCAL_SETTINGS);
                boolean settingsChanged = composer.changedInstance(settings);
                Object rememberedState = composer.rememberedValue();
                // ComputeState is rebuilt only when the settings instance changes or nothing is
                // remembered yet, so a new usePlatformDefaultWidth alone does not replace the
                // value it captured.
                if (settingsChanged || rememberedState == empty) {
                    rememberedState = new ComputeState(usePlatformDefaultWidth, settings,
                            new OffsetUpdater(offsetState, 0));
                    composer.updateRememberedValue(rememberedState);
                }

                Overlay.show((ComputeState) rememberedState, onDismissRequest, padding,
                        ComposableLambdas.create(-917492520, new OverlayContent(modifier, visibility, offsetState,
                                color, shape1, elevation, fontSize, content), composer),
                        composer, 3504, 0);
                composer.endReplaceableGroup(false);
            }
        } else {
            composer.skipToGroupEnd();
            color = contentColor;
            padding = contentPadding;
            shape1 = shape;
        }

        UpdateScope scope = composer.endRestartGroup();
        // endRestartGroup can return null; only a non-null scope receives a block that re-invokes
        // with the resolved values and the original changed bits.
        if (scope != null) {
            scope.block = new LoadingOverlayRestart(isLoading, onDismissRequest, modifier, usePlatformDefaultWidth,
                    color, padding, shape1, elevation, fontSize, content, changed);
        }
    }

    public static final void DropdownMenuContent(Receiver content, Function0 onDismissRequest, Modifier modifier,
            Function2 label, boolean usePlatformDefaultWidth, Metrics metrics, Options options, Sink composer,
            int changed) {
        composer.startRestartGroup(-532959117);
        // Only onDismissRequest and label are compared with the previous call; each picks one of
        // two bit values alongside fixed masks.
        int dirty = changed | (composer.changed(onDismissRequest) ? 32 : 16) | 0xd80
                | (composer.changed(label) ? 16384 : 8192) | 0x6cb0000;
        Metrics metrics1;
        Options options1;
        Modifier modifier1;
        if (composer.shouldExecute(dirty & 1, (0x2492493 & dirty) != 38347922)) {
            composer.startDefaults();
            int dirtyWithDefaults;
            if ((changed & 1) != 0 && !composer.getSkipping()) {
                composer.skipToGroupEnd();
                dirtyWithDefaults = dirty & ~0x380000;
                modifier1 = modifier;
                metrics1 = metrics;
                options1 = options;
            } else {
                float spacing = Dimens.SPACING;
                ColorPalette palette = (ColorPalette) composer.consume(Themes.LOCAL_COLORS);
                // Item colors are built once per palette and cached on it.
                metrics1 = palette.cachedItemColors;
                // On the first call for a palette, three enabled colors are resolved, and three
                // disabled colors are resolved and given their token alpha; later calls reuse the
                // cached Metrics.
                if (metrics1 == null) {
                    long textColor = Themes.resolve(palette, MenuItemTokens.TEXT_COLOR);
                    long leadingColor = Themes.resolve(palette, MenuItemTokens.LEADING_COLOR);
                    long trailingColor = Themes.resolve(palette, MenuItemTokens.TRAILING_COLOR);
                    long disabledText = Themes.resolve(palette, MenuItemTokens.DISABLED_TEXT_COLOR);
                    long disabledTextColor = ColorUtil.withAlpha(MenuItemTokens.DISABLED_TEXT_ALPHA, disabledText);
                    long disabledLeading = Themes.resolve(palette, MenuItemTokens.DISABLED_LEADING_COLOR);
                    long disabledLeadingColor = ColorUtil.withAlpha(MenuItemTokens.DISABLED_LEADING_ALPHA,
                            disabledLeading);
                    long disabledTrailing = Themes.resolve(palette, MenuItemTokens.DISABLED_TRAILING_COLOR);
                    long disabledTrailingColor = ColorUtil.withAlpha(MenuItemTokens.DISABLED_TRAILING_ALPHA,
                            disabledTrailing);
                    metrics1 = new Metrics(textColor, leadingColor, trailingColor, disabledTextColor,
                            disabledLeadingColor, disabledTrailingColor);
                    palette.cachedItemColors = metrics1;
                }
                dirtyWithDefaults = dirty & ~0x380000;
                DefaultOptions defaultOptions = Dimens.DEFAULT_OPTIONS;
                EmptyModifier emptyModifier = EmptyModifier.INSTANCE;
                options1 = defaultOptions;
                modifier1 = emptyModifier;
                // When defaults are resolved here, the flag is forced to true, overriding the
                // passed argument.
                usePlatformDefaultWidth = true;
            }
            composer.endDefaults();
            DropdownMenus.show(content, onDismissRequest, modifier1, label, usePlatformDefaultWidth, metrics1,
                    options1, composer, 0xffffffe & dirtyWithDefaults);
        } else {
            composer.skipToGroupEnd();
            modifier1 = modifier;
            metrics1 = metrics;
            options1 = options;
        }

        UpdateScope scope = composer.endRestartGroup();
        if (scope != null) {
            // The restart block captures the resolved modifier, metrics, options and width flag
            // rather than the original arguments.
            scope.block = new DropdownMenuContentRestart(content, onDismissRequest, modifier1, label,
                    usePlatformDefaultWidth, metrics1, options1, changed);
        }
    }
}
