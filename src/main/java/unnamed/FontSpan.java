/*
 * Text span that applies one font setting to the paint for both drawing and measuring: kind 0 sets
 * font feature settings from a String value, and any other kind sets a Typeface.
 */
package unnamed;

import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

public final class FontSpan extends MetricAffectingSpan {
    public final int kind;
    public final Object value;

    public FontSpan(int k, Object v) {
        kind = k;
        value = v;
    }

    @Override public final void updateDrawState(TextPaint ps) {
        Object v = value;
        switch (kind) {
            case 0: ps.setFontFeatureSettings((String) v); break;
            default: ps.setTypeface((Typeface) v); break;
        }
    }

    /**
     * Mirrors updateDrawState so that measured text agrees with drawn text.
     */
    @Override public final void updateMeasureState(TextPaint ps) {
        Object v = value;
        switch (kind) {
            case 0: ps.setFontFeatureSettings((String) v); break;
            default: ps.setTypeface((Typeface) v); break;
        }
    }
}
