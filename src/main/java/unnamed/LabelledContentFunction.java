/*
 * Composable content lambda chosen by kind: kind 0 reads a MainScheduleUiState from the holder,
 * any other kind reads a ScheduleUiState, and each shows that state's title as body-style text. A
 * null title falls back to a fixed string for its kind. When the composer says nothing changed,
 * the group is skipped.
 */
package unnamed;

public final class LabelledContentFunction implements Function2 {
    public final int kind;
    public final ValueHolder content;

    public LabelledContentFunction(MutableValueHolder holder, int kind) {
        this.kind = kind;
        this.content = holder;
    }

    @Override
    public final Object compose(Object composerArg, Object changedArg) {
        int kind = this.kind;
        Unit unit = Unit.INSTANCE;
        ValueHolder content = this.content;
        switch (kind) {
            case 0:
                Sink composer = (Sink) composerArg;
                int changed = ((Integer) changedArg).intValue();
                // The bit test decides the second argument: changed = 2 gives false, while 3 or 0
                // gives true.
                if (composer.shouldCompose(changed & 1, (changed & 3) != 2)) {
                    // The holder is read on each composition, so the latest state's title is
                    // shown.
                    String title = ((MainScheduleUiState) content.getValue()).title;
                    TextElement.show(title == null ? "Расписание" : title, null, 0L, 0L, 0L, 0L, 0, false, 0, 0, ((TextStyles) composer.current(TextStyleProvider.LOCAL)).body, composer, 0, 131070);
                } else {
                    composer.skipGroup();
                }
                return unit;
            default:
                Sink composer2 = (Sink) composerArg;
                int changed2 = ((Integer) changedArg).intValue();
                if (composer2.shouldCompose(changed2 & 1, (changed2 & 3) != 2)) {
                    String title2 = ((ScheduleUiState) content.getValue()).title;
                    TextElement.show(title2 == null ? "Расписание преподавателя" : title2, null, 0L, 0L, 0L, 0L, 0, false, 0, 0, ((TextStyles) composer2.current(TextStyleProvider.LOCAL)).body, composer2, 0, 131070);
                } else {
                    composer2.skipGroup();
                }
                return unit;
        }
    }
}
