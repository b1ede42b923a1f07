/*
 * Draws a backdrop through OverlayHost and a fixed-size placeholder spacer. Both functions follow
 * the same composer sequence. Each opens a restart group under a constant key and builds dirty
 * bits from which arguments changed. It then runs or skips its body and ends the group. If a
 * restart scope comes back, a restart block is stored there to call the function again with the
 * same arguments.
 */
package unnamed;

public abstract class BackdropKt {

    /**
     * This works out to about 20.71. BackdropPlaceholder passes it as the first size dimension,
     * next to 25.
     */
    public static final float cornerRadius = 25.0F * 2.0F / 2.4142137F;

    public static final void Backdrop(BackdropState backdropColor, UiModifier modifier, long content, Composer composer,
            int $changed, int $default) {
        composer.startRestartGroup(1776202187);
        // Each parameter has its own bit slot: 4 if backdropColor changed (else 2), and 32 or 16
        // for modifier. 0x80 is always set for content, which is never compared.
        int dirty = (composer.changed(backdropColor) ? 4 : 2) | $changed | (composer.changed(modifier) ? 32 : 16) | 0x80;
        // The masked value equals 146 only when bit 0 is clear and bits 1, 4 and 7 are set. A
        // change found by either check leaves bit 1 or bit 4 unset, unless $changed supplies it,
        // so the body runs.
        if (composer.shouldExecute(dirty & 1, (dirty & 0x93) != 146)) {
            composer.startDefaults();
            int dirtyNoDefaults;
            if (($changed & 1) != 0 && !composer.getDefaultsInvalid()) {
                composer.skipToGroupEnd();
                // Clears bits 7 to 9, the content slot, the same way in both branches.
                dirtyNoDefaults = dirty & ~0x380;
            } else {
                dirtyNoDefaults = dirty & ~0x380;
                // default, only when the caller left content out: both packed halves NaN, i.e.
                // unspecified
                if (($default & 4) != 0) {
                    content = 9205357640488583168L;
                }
            }
            composer.endDefaults();
            int stateBits = dirtyNoDefaults & 0xe;
            // This is true only when the backdropColor slot holds exactly 4.
            boolean stateChanged = stateBits == 4;
            Object callback = composer.rememberedValue();
            // The callback is built on the first run, when the slot is still empty. After that it
            // is rebuilt only when the state changed, so otherwise the remembered instance is
            // reused.
            if (stateChanged || callback == RememberedSlot.EMPTY) {
                callback = new StateCallback(3, backdropColor);
                composer.updateRememberedValue(callback);
            }
            UiModifier modifier2 = SemanticsModifiers.semantics(modifier, false, (Transformer) callback);
            OverlayHost.Content(backdropColor, LayoutPresets.BACKDROP,
                    ComposableLambdas.remember(-1653527038, new BackdropContent(content, modifier2), composer), composer,
                    stateBits | 0x1b0);
        } else {
            composer.skipToGroupEnd();
        }
        RestartScope endRestartGroup = composer.endRestartGroup();
        if (endRestartGroup != null) {
            // Keeps the original $default, so a restart makes the same default decision for
            // content.
            endRestartGroup.restartBlock = new BackdropRestart(backdropColor, modifier, content, $changed, $default);
        }
    }

    public static final void BackdropPlaceholder(UiModifier modifier, Composer composer, int $changed, int $default) {
        composer.startRestartGroup(694251107);
        // Bit 0 of $default means the caller left modifier out.
        int defaultModifier = $default & 1;
        int dirty;
        if (defaultModifier != 0) {
            // An omitted modifier is not compared. Slot value 6 is forced instead, so the test
            // below can still skip.
            dirty = $changed | 6;
        } else {
            dirty = (composer.changed(modifier) ? 4 : 2) | $changed;
        }
        if (composer.shouldExecute(dirty & 1, (dirty & 3) != 2)) {
            if (defaultModifier != 0) {
                modifier = EmptyModifier.INSTANCE;
            }
            Spacers.spacer(composer,
                    EqualsUtil.attach(SizeModifiers.size(modifier, cornerRadius, 25.0F), new ModifierLambda(3)));
        } else {
            composer.skipToGroupEnd();
        }
        RestartScope endRestartGroup = composer.endRestartGroup();
        if (endRestartGroup != null) {
            // Stores the modifier after the EmptyModifier substitution, together with the original
            // $default.
            endRestartGroup.restartBlock = new BackdropPlaceholderRestart(modifier, $changed, $default);
        }
    }
}
