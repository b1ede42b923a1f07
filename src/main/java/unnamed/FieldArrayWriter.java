/*
 * FieldWriter over a reflected Field: in mode 1 it runs the normal setValues and then also hands
 * the array, converted by ArrayHelpers.toList, to setList; every other mode only runs setValues.
 */
package unnamed;

import java.lang.reflect.Field;

public final class FieldArrayWriter extends FieldWriter {
    public final int mode;

    public FieldArrayWriter(Field field, boolean readable, boolean writable, int mode) {
        super(field, readable, writable);
        this.mode = mode;
    }

    @Override
    public final void setValues(Object[] values) {
        switch (this.mode) {
            case 1:
                // Rejects a null array with NullPointerException before anything is written in
                // mode 1.
                values.getClass();
                super.setValues(values);
                setList(ArrayHelpers.toList(values));
                return;
            default:
                super.setValues(values);
                return;
        }
    }
}
