/*
 * Three-argument lambda taking a packed value, the composer and change flags, where kind chooses
 * what to paint. Kind 0 draws a colour swatch labelled from a ColorEntry, and kind 1 draws a
 * Drawable icon. Any other kind draws the icon of a RemoteAction. Each branch runs its body only
 * when the flags don't permit a skip, and returns Unit either way.
 */
package unnamed;

import android.app.RemoteAction;
import android.graphics.drawable.Drawable;

public final class ContentPainter implements TriFunction {
    /**
     * Fixed at construction; invoke switches on it.
     */
    public final int kind;
    /**
     * Cast per kind: ColorEntry for 0, Drawable for 1 and RemoteAction otherwise. A mismatched
     * pair fails with ClassCastException when invoke runs.
     */
    public final Object target;

    public ContentPainter(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final Object invoke(Object p0, Object p1, Object p2) {
        final int kind = this.kind;
        final Unit result = Unit.INSTANCE;
        final Object target = this.target;
        switch (kind) {
            case 0: {
                final long color = ((Duration) p0).value;
                final Composer composer = (Composer) p1;
                int $changed2 = ((Number) p2).intValue();
                // The colour's change bits are computed only when the caller left bits 0x6 empty.
                // For example, a changed colour ORs in 4.
                if (($changed2 & 0x6) == 0x0) {
                    $changed2 |= composer.changedLong(color) ? 4 : 2;
                }
                if (composer.shouldExecute($changed2 & 1, ($changed2 & 0x13) != 0x12)) {
                    // Shifting left by 3 and masking with 0x70 moves the colour's slot into
                    // swatch's second slot, so 4 becomes 32.
                    ColorPreview.swatch(((ColorEntry) target).label, color, composer, $changed2 << 3 & 0x70);
                } else {
                    composer.skipToGroupEnd();
                }
                return result;
            }
            case 1: {
                final long color = ((Duration) p0).value;
                final Composer composer = (Composer) p1;
                final int $changed = ((Number) p2).intValue();
                // Only bits 0 and 4 of $changed are examined here.
                if (composer.shouldExecute($changed & 1, ($changed & 0x11) != 0x10)) {
                    IconRenderer.DEFAULT.drawableIcon((Drawable) target, composer, 48);
                } else {
                    composer.skipToGroupEnd();
                }
                return result;
            }
            default: {
                final long color = ((Duration) p0).value;
                final Composer composer = (Composer) p1;
                final int $changed = ((Number) p2).intValue();
                if (composer.shouldExecute($changed & 1, ($changed & 0x11) != 0x10)) {
                    IconRenderer.DEFAULT.systemIcon(((RemoteAction) target).getIcon(), composer, 48);
                } else {
                    composer.skipToGroupEnd();
                }
                return result;
            }
        }
    }

}
