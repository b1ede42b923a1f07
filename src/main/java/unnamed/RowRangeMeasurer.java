/*
 * Builds a height-constraint modifier that lets text in paragraphStyle show between startRow and
 * endRow lines. It measures a one-line and a two-line sample, takes their difference as the height
 * of each extra line, and passes the min and max heights, converted by settings.toDp, to
 * SizeModifiers.heightIn on EmptyModifier.INSTANCE. The resolved style, the typeface state and
 * both measurements are kept in the sink's remembered values and are recomputed only when their
 * inputs change.
 */
package unnamed;

public final class RowRangeMeasurer implements TriFunction
{
    public final int startRow;
    public final int endRow;
    public final TextStyleSpec paragraphStyle;

    public RowRangeMeasurer(int i, int i2, TextStyleSpec textStyle)
    {
        this.startRow = i;
        this.endRow = i2;
        this.paragraphStyle = textStyle;
    }

    @Override
    public final Object invoke(Object obj, Object obj2, Object obj3)
    {
        LayoutModifier modifier = (LayoutModifier) obj;
        Sink sink = (Sink) obj2;
        ((Integer) obj3).getClass();
        // startGroup is matched by endGroup(false) on both return paths.
        sink.startGroup(408240218);
        int i = this.startRow;
        int i2 = this.endRow;
        // The range is checked before the unbounded case returns.
        TextLayoutUtils.validateLineRange(i, i2);
        EmptyModifier emptyModifier = EmptyModifier.INSTANCE;
        // 1 to Integer.MAX_VALUE means no limit in either direction, so nothing is measured and
        // the empty modifier is returned.
        if (i == 1 && i2 == Integer.MAX_VALUE) {
            sink.endGroup(false);
            return emptyModifier;
        }
        Settings settings = (Settings) sink.current(CompositionLocals.localSettings);
        FontResolver fontResolver = (FontResolver) sink.current(CompositionLocals.localFontResolver);
        LayoutDirection layoutDirection = (LayoutDirection) sink.current(CompositionLocals.localLayoutDirection);
        TextStyleSpec textStyle = this.paragraphStyle;
        boolean f = sink.changed(textStyle) | sink.changedInt(layoutDirection.ordinal());
        // Each rememberedValue read is followed by at most one updateRememberedValue, and the four
        // reads run in the same order on every call; EMPTY marks a value that has not been stored
        // yet.
        Object cachedStyle = sink.rememberedValue();
        EmptySentinel empty = ComposerDefaults.EMPTY;
        if (f || cachedStyle == empty) {
            // The style resolved for the layout direction is the one measured below.
            cachedStyle = StyleResolver.resolveDefaults(textStyle, layoutDirection);
            sink.updateRememberedValue(cachedStyle);
        }
        TextStyleSpec b = (TextStyleSpec) cachedStyle;
        boolean e = sink.changed(fontResolver) | sink.changed(b);
        Object typeface = sink.rememberedValue();
        if (e || typeface == empty) {
            SpanStyleSpec spanStyle = b.spanStyle;
            SharedInstances fontFamily = spanStyle.fontFamily;
            FontWeightSpec m = spanStyle.fontWeight;
            // Unset weight, style and synthesis fall back to FontWeightSpec.NORMAL, 0 and 65535
            // before the font resolver is called.
            if (m == null) {
                m = FontWeightSpec.NORMAL;
            }
            FontStyleSpec k = spanStyle.fontStyle;
            int fontStyleValue = k != null ? k.value : 0;
            FontSynthesisSpec synthesis = spanStyle.fontSynthesis;
            typeface = ((FontResolverImpl) fontResolver).resolve(fontFamily, m, fontStyleValue, synthesis != null ? synthesis.value : 65535);
            sink.updateRememberedValue(typeface);
        }
        ValueState typefaceState = (ValueState) typeface;
        // The typeface state's current value is part of both measurement keys, so any change in it
        // triggers new measurements.
        Object value = typefaceState.getValue();
        boolean f2 = sink.changed(settings) | sink.changed(fontResolver) | sink.changed(textStyle) | sink.changedInt(layoutDirection.ordinal());
        boolean f3 = sink.changed(value) | f2;
        Object singleLineHeight = sink.rememberedValue();
        if (f3 || singleLineHeight == empty) {
            // Only the low 32 bits of measureSize's result are used, as the height of one line of
            // sampleText.
            singleLineHeight = Integer.valueOf((int) (TextMeasureDefaults.measureSize(b, settings, fontResolver, TextMeasureDefaults.sampleText, 1) & 4294967295L));
            sink.updateRememberedValue(singleLineHeight);
        }
        int intValue2 = ((Number) singleLineHeight).intValue();
        Object value2 = typefaceState.getValue();
        boolean f4 = sink.changed(settings) | sink.changed(fontResolver);
        boolean f5 = sink.changed(textStyle) | f4 | sink.changedInt(layoutDirection.ordinal()) | sink.changed(value2);
        Object twoLineHeight = sink.rememberedValue();
        if (f5  || twoLineHeight == empty) {
            // Two copies of sampleText joined by a newline, measured with 2 as the last argument.
            twoLineHeight = Integer.valueOf((int) (TextMeasureDefaults.measureSize(b, settings, fontResolver, TextMeasureDefaults.sampleText + "\n" + TextMeasureDefaults.sampleText, 2) & 4294967295L));
            sink.updateRememberedValue(twoLineHeight);
        }
        int intValue3 = ((Number) twoLineHeight).intValue();

        // Each line after the first adds twoLineHeight minus singleLineHeight. Example: 20 and 44
        // give 24 per line, so startRow 3 needs (3 - 1) * 24 + 20 = 68 and endRow 5 allows (5 - 1)
        // * 24 + 20 = 116.
        int i3 = intValue3 - intValue2;
        Integer valueOf = i == 1 ? null : Integer.valueOf((i - 1) * i3 + intValue2);
        // A missing bound becomes Float.NaN in the heightIn call below.
        Integer valueOf2 = i2 == Integer.MAX_VALUE ? null : Integer.valueOf((i2 - 1) * i3 + intValue2);
        LayoutModifier result = SizeModifiers.heightIn(emptyModifier, valueOf != null ? settings.toDp(valueOf.intValue()) : Float.NaN, valueOf2 != null ? settings.toDp(valueOf2.intValue()) : Float.NaN);
        sink.endGroup(false);
        return result;
    }
}
