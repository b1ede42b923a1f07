/*
 * Static table of save/restore descriptors: each KeySaver or PairKeySaver pairs one saver with one
 * restorer, both picked by numeric selectors that vary independently of each other. KeySaver
 * entries also pass the constant 22, while PairKeySaver entries take just the saver and the
 * restorer. Some savers are IndexedSaver variants, while others are FlaggedSaver variants with a
 * zero byte. getOrDefaultFalse wraps any saver so that a missing value or a missing saved result
 * becomes Boolean.FALSE.
 */
package unnamed;

public abstract class FieldDescriptors {
    static {
        // Static initializers and field initializers run in textual order, so this block runs
        // before TITLE_KEY is created.
        new KeySaver(new IndexedSaver(4), 22, new SharedRestorer(21));
    }

    /**
     * Saver and restorer selectors are independent: this key pairs saver 11 with restorer 3.
     */
    public static final KeySaver TITLE_KEY = new KeySaver(new IndexedSaver(11), 22, new IndexedRestorer(3));
    public static final KeySaver SUBTITLE_KEY = new KeySaver(new IndexedSaver(23), 22, new IndexedRestorer(15));
    public static final KeySaver ROOM_KEY = new KeySaver(new FlaggedSaver(0, (byte) 0), 22, new IndexedRestorer(17));
    public static final KeySaver TEACHER_KEY = new KeySaver(new FlaggedSaver(2, (byte) 0), 22, new IndexedRestorer(18));
    public static final KeySaver GROUP_KEY = new KeySaver(new IndexedSaver(9), 22, new IndexedRestorer(0));
    public static final KeySaver WEEK_KEY = new KeySaver(new IndexedSaver(20), 22, new IndexedRestorer(11));
    public static final KeySaver DAY_KEY = new KeySaver(new FlaggedSaver(1, (byte) 0), 22, new IndexedRestorer(19));
    public static final KeySaver LESSON_KEY = new KeySaver(new FlaggedSaver(3, (byte) 0), 22, new IndexedRestorer(20));
    public static final KeySaver NOTE_KEY = new KeySaver(new FlaggedSaver(4, (byte) 0), 22, new SharedRestorer(20));
    public static final KeySaver START_KEY = new KeySaver(new IndexedSaver(5), 22, new SharedRestorer(22));
    public static final KeySaver END_KEY = new KeySaver(new IndexedSaver(6), 22, new SharedRestorer(23));
    public static final KeySaver COLOR_KEY = new KeySaver(new IndexedSaver(7), 22, new SharedRestorer(24));
    public static final KeySaver ICON_KEY = new KeySaver(new IndexedSaver(8), 22, new SharedRestorer(25));
    public static final KeySaver ORDER_KEY = new KeySaver(new IndexedSaver(10), 22, new SharedRestorer(26));

    static {
        new KeySaver(new IndexedSaver(12), 22, new SharedRestorer(27));
    }

    public static final KeySaver ENABLED_KEY = new KeySaver(new IndexedSaver(13), 22, new SharedRestorer(28));
    /**
     * The only entry built from the default save and restore functions instead of numbered ones.
     */
    public static final PairKeySaver FLAG_KEY = new PairKeySaver(SaveFunctions.DEFAULT, RestoreFunctions.DEFAULT);
    public static final PairKeySaver COUNT_KEY = new PairKeySaver(new IndexedSaver(14), new SharedRestorer(29));
    public static final PairKeySaver RATIO_KEY = new PairKeySaver(new IndexedSaver(15), new IndexedRestorer(1));
    public static final PairKeySaver OFFSET_KEY = new PairKeySaver(new IndexedSaver(16), new IndexedRestorer(2));
    public static final KeySaver WIDTH_KEY = new KeySaver(new IndexedSaver(17), 22, new IndexedRestorer(4));
    public static final KeySaver HEIGHT_KEY = new KeySaver(new IndexedSaver(18), 22, new IndexedRestorer(5));
    public static final PairKeySaver SIZE_KEY = new PairKeySaver(new IndexedSaver(19), new IndexedRestorer(6));
    public static final PairKeySaver WEIGHT_KEY = new PairKeySaver(new IndexedSaver(21), new IndexedRestorer(7));
    public static final PairKeySaver LIMIT_KEY = new PairKeySaver(new IndexedSaver(22), new IndexedRestorer(8));
    public static final KeySaver PRIORITY_KEY = new KeySaver(new IndexedSaver(24), 22, new IndexedRestorer(9));
    public static final KeySaver LEVEL_KEY = new KeySaver(new IndexedSaver(25), 22, new IndexedRestorer(10));
    public static final KeySaver STATUS_KEY = new KeySaver(new IndexedSaver(26), 22, new IndexedRestorer(12));
    public static final PairKeySaver MODE_KEY = new PairKeySaver(new IndexedSaver(27), new IndexedRestorer(13));
    public static final PairKeySaver KIND_KEY = new PairKeySaver(new IndexedSaver(28), new IndexedRestorer(14));
    public static final PairKeySaver SOURCE_KEY = new PairKeySaver(new IndexedSaver(29), new IndexedRestorer(16));

    // Saves the value with the given saver; a null value or a null result yields false.
    public static final Object getOrDefaultFalse(Object value, ValueSaver saver, SaverScope scope) {
        if (value != null) {
            // The saver is reached only for a non-null value, so savers never receive null here.
            Object saved = saver.save(scope, value);
            if (saved != null) {
                return saved;
            }
        }
        // Callers get either the saver's own result or Boolean.FALSE, so they must accept both
        // kinds of object.
        return Boolean.FALSE;
    }
}
