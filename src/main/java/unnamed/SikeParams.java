/*
 * Prepares parameter data for one of four prime sizes, 434, 503, 610 or 751. For each it loads a
 * properties resource named after the prime and reads paths, value lists and tables from it with
 * PropertyParser. The static instances are built when the class initializes, so the four Loaded
 * instances do all their resource reading then, and a failure in that reading surfaces from class
 * initialization. Bare instances and Empty read nothing, and neither does any prime outside the
 * four cases or a false flag.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public final class SikeParams {
    /**
     * Uses the no-argument constructor, which does nothing.
     */
    public static final SikeParams Empty = new SikeParams();
    /**
     * Bare instances pass false, so their constructor matches the prime's case but skips all
     * loading.
     */
    public static final SikeParams P503Bare = new SikeParams(503, false);
    public static final SikeParams P610Bare = new SikeParams(610, false);
    public static final SikeParams P751Bare = new SikeParams(751, false);

    /**
     * Loaded instances pass true and each reads its whole properties file during class
     * initialization, after the Bare instances above are created.
     */
    public static final SikeParams P434Loaded = new SikeParams(434, true);
    public static final SikeParams P503Loaded = new SikeParams(503, true);
    public static final SikeParams P610Loaded = new SikeParams(610, true);
    public static final SikeParams P751Loaded = new SikeParams(751, true);

    /**
     * prime picks the branch and params decides whether that branch loads anything; the switch has
     * no default, so any other prime yields an object with no work done.
     */
    public SikeParams(int prime, boolean params) {
        switch (prime) {
            case 434:
                if (params) {
                    Properties p434Props = new Properties();
                    // getResourceAsStream resolves the name relative to the package of
                    // Resources434 and returns null if the resource is absent. Properties.load
                    // then throws a NullPointerException, which this catch does not handle.
                    // try-with-resources closes the stream after loading and skips close on null.
                    try (InputStream is = Resources434.class.getResourceAsStream("p434.properties")) {
                        p434Props.load(is);
                    } catch (IOException e) {
                        // An IOException from reading goes to ErrorLogger with its message. throw
                        // null ends the block so nothing below runs after a failed load, and if
                        // throwUnrecoverable ever returns, a NullPointerException is thrown
                        // instead.
                        ErrorLogger.throwUnrecoverable(e.getMessage(), e);
                        throw null;
                    }

                    // Both paths are read first. Each count is one above the index read from that
                    // path at the end of the branch: 54 for ph2_path and 46 for ph3_path.
                    int[] ph2_path = PropertyParser.readPath(p434Props, "ph2_path", 55);
                    int[] ph3_path = PropertyParser.readPath(p434Props, "ph3_path", 47);

                    // Counts from A_gen through u0_entang are multiples of 7, the width this
                    // branch passes to readTable and readOffsets: 42 = 6×7, 14 = 2×7, 56 = 8×7 and
                    // 112 = 16×7. Every branch keeps the same ratios to its own width.
                    PropertyParser.readValues(p434Props, "A_gen", 42);
                    PropertyParser.readValues(p434Props, "B_gen", 42);
                    PropertyParser.readValues(p434Props, "XQB3", 14);
                    PropertyParser.readValues(p434Props, "A_basis_zero", 56);
                    PropertyParser.readValues(p434Props, "B_basis_zero", 56);
                    PropertyParser.readValues(p434Props, "B_gen_3_tors", 112);
                    // Values with a count of one width here include g_phiR_phiS_re and
                    // g_phiR_phiS_im, which no other branch reads. This branch reads neither
                    // Montgomery_R2 nor Montgomery_one.
                    PropertyParser.readValues(p434Props, "g_R_S_im", 7);
                    PropertyParser.readValues(p434Props, "g_phiR_phiS_re", 7);
                    PropertyParser.readValues(p434Props, "g_phiR_phiS_im", 7);
                    PropertyParser.readValues(p434Props, "Montgomery_RB1", 7);
                    PropertyParser.readValues(p434Props, "Montgomery_RB2", 7);
                    PropertyParser.readValues(p434Props, "threeinv", 7);
                    PropertyParser.readValues(p434Props, "u_entang", 14);
                    PropertyParser.readValues(p434Props, "u0_entang", 14);
                    // readTable gets 17 for the r tables and 34 for the v tables in every branch,
                    // followed by the branch width, 7 here.
                    PropertyParser.readTable(p434Props, "table_r_qr", 17, 7);
                    PropertyParser.readTable(p434Props, "table_r_qnr", 17, 7);
                    PropertyParser.readTable(p434Props, "table_v_qr", 34, 7);
                    PropertyParser.readTable(p434Props, "table_v_qnr", 34, 7);
                    // readOffsets receives the properties and the width but no key name.
                    PropertyParser.readOffsets(p434Props, 7);

                    // T_tate3 and the following lists carry the largest counts in each branch and
                    // make up most of the data read.
                    PropertyParser.readValues(p434Props, "T_tate3", 5740);

                    // The P and Q lists share each count, 28 and 4494 here, as in every branch;
                    // the firststep count is always 4 times the width, here 4×7 = 28.
                    PropertyParser.readValues(p434Props, "T_tate2_firststep_P", 28);
                    PropertyParser.readValues(p434Props, "T_tate2_P", 4494);
                    PropertyParser.readValues(p434Props, "T_tate2_firststep_Q", 28);
                    PropertyParser.readValues(p434Props, "T_tate2_Q", 4494);

                    // Like the 751 branch, this one reads ph3_T1 and ph3_T2 with equal counts,
                    // while 503 and 610 read a single ph3_T.
                    PropertyParser.readValues(p434Props, "ph2_T", 6048);
                    PropertyParser.readValues(p434Props, "ph3_T1", 8372);
                    PropertyParser.readValues(p434Props, "ph3_T2", 8372);

                    // The size is the last ph2_path entry plus a branch constant, doubled: if
                    // ph2_path[54] were 10, the size would be (10 + 423) * 2 = 866 longs. A
                    // negative sum throws NegativeArraySizeException.
                    int bf_size_X_or_S = (ph2_path[54] + 423) * 2;
                    long[] bf_X = new long[bf_size_X_or_S];
                    long[] bf_S = new long[bf_size_X_or_S];
                    // Sized from the last ph3_path entry the same way, with 584: a ph3_path[46] of
                    // 10 gives (10 + 584) * 2 = 1188.
                    long[] bf_ph3 = new long[(ph3_path[46] + 584) * 2];
                }
                break;
            case 503:
                if (params) {
                    Properties p503Props = new Properties();
                    try (InputStream is = Resources503.class.getResourceAsStream("p503.properties")) {
                        p503Props.load(is);
                    } catch (IOException e) {
                        ErrorLogger.throwUnrecoverable(e.getMessage(), e);
                        throw null;
                    }

                    // Same steps as the 434 branch with width 8; here only ph2_path feeds a size
                    // calculation.
                    int[] ph2_path = PropertyParser.readPath(p503Props, "ph2_path", 51);
                    PropertyParser.readPath(p503Props, "ph3_path", 54);

                    PropertyParser.readValues(p503Props, "A_gen", 48);
                    PropertyParser.readValues(p503Props, "B_gen", 48);
                    PropertyParser.readValues(p503Props, "XQB3", 16);
                    PropertyParser.readValues(p503Props, "A_basis_zero", 64);
                    PropertyParser.readValues(p503Props, "B_basis_zero", 64);
                    PropertyParser.readValues(p503Props, "B_gen_3_tors", 128);
                    PropertyParser.readValues(p503Props, "g_R_S_im", 8);
                    // This branch reads Montgomery_R2 and Montgomery_one, as the 610 and 751
                    // branches do, in place of the g_phiR_phiS pair.
                    PropertyParser.readValues(p503Props, "Montgomery_R2", 8);
                    PropertyParser.readValues(p503Props, "Montgomery_RB1", 8);
                    PropertyParser.readValues(p503Props, "Montgomery_RB2", 8);
                    PropertyParser.readValues(p503Props, "Montgomery_one", 8);
                    PropertyParser.readValues(p503Props, "threeinv", 8);
                    PropertyParser.readValues(p503Props, "u_entang", 16);
                    PropertyParser.readValues(p503Props, "u0_entang", 16);
                    PropertyParser.readTable(p503Props, "table_r_qr", 17, 8);
                    PropertyParser.readTable(p503Props, "table_r_qnr", 17, 8);
                    PropertyParser.readTable(p503Props, "table_v_qr", 34, 8);
                    PropertyParser.readTable(p503Props, "table_v_qnr", 34, 8);
                    PropertyParser.readOffsets(p503Props, 8);

                    PropertyParser.readValues(p503Props, "T_tate3", 7616);

                    PropertyParser.readValues(p503Props, "T_tate2_firststep_P", 32);
                    PropertyParser.readValues(p503Props, "T_tate2_P", 5952);
                    PropertyParser.readValues(p503Props, "T_tate2_firststep_Q", 32);
                    PropertyParser.readValues(p503Props, "T_tate2_Q", 5952);

                    PropertyParser.readValues(p503Props, "ph2_T", 12800);
                    PropertyParser.readValues(p503Props, "ph3_T", 11024);

                    // With the last ph2_path entry at index 50, a value of 10 gives (10 + 783) * 2
                    // = 1586 longs.
                    int bf_size_X_or_S = (ph2_path[50] + 783) * 2;
                    long[] bf_X = new long[bf_size_X_or_S];
                    long[] bf_S = new long[bf_size_X_or_S];
                }
                break;
            case 610:
                if (params) {
                    Properties p610Props = new Properties();
                    try (InputStream is = Resources610.class.getResourceAsStream("p610.properties")) {
                        p610Props.load(is);
                    } catch (IOException e) {
                        ErrorLogger.throwUnrecoverable(e.getMessage(), e);
                        throw null;
                    }

                    // Width 10 in this branch; ph2_path has count 62, so index 61 is read below.
                    int[] ph2_path = PropertyParser.readPath(p610Props, "ph2_path", 62);
                    PropertyParser.readPath(p610Props, "ph3_path", 65);

                    PropertyParser.readValues(p610Props, "A_gen", 60);
                    PropertyParser.readValues(p610Props, "B_gen", 60);
                    PropertyParser.readValues(p610Props, "XQB3", 20);
                    PropertyParser.readValues(p610Props, "A_basis_zero", 80);
                    PropertyParser.readValues(p610Props, "B_basis_zero", 80);
                    PropertyParser.readValues(p610Props, "B_gen_3_tors", 160);
                    PropertyParser.readValues(p610Props, "g_R_S_im", 10);
                    PropertyParser.readValues(p610Props, "Montgomery_R2", 10);
                    PropertyParser.readValues(p610Props, "Montgomery_RB1", 10);
                    PropertyParser.readValues(p610Props, "Montgomery_RB2", 10);
                    PropertyParser.readValues(p610Props, "Montgomery_one", 10);
                    PropertyParser.readValues(p610Props, "threeinv", 10);
                    PropertyParser.readValues(p610Props, "u_entang", 20);
                    PropertyParser.readValues(p610Props, "u0_entang", 20);
                    PropertyParser.readTable(p610Props, "table_r_qr", 17, 10);
                    PropertyParser.readTable(p610Props, "table_r_qnr", 17, 10);
                    PropertyParser.readTable(p610Props, "table_v_qr", 34, 10);
                    PropertyParser.readTable(p610Props, "table_v_qnr", 34, 10);
                    PropertyParser.readOffsets(p610Props, 10);

                    PropertyParser.readValues(p610Props, "T_tate3", 11500);

                    PropertyParser.readValues(p610Props, "T_tate2_firststep_P", 40);
                    PropertyParser.readValues(p610Props, "T_tate2_P", 9090);
                    PropertyParser.readValues(p610Props, "T_tate2_firststep_Q", 40);
                    PropertyParser.readValues(p610Props, "T_tate2_Q", 9090);

                    PropertyParser.readValues(p610Props, "ph2_T", 19520);
                    PropertyParser.readValues(p610Props, "ph3_T", 16640);

                    // A ph2_path[61] of 10 gives (10 + 959) * 2 = 1938 longs.
                    int bf_size_X_or_S = (ph2_path[61] + 959) * 2;
                    long[] bf_X = new long[bf_size_X_or_S];
                    long[] bf_S = new long[bf_size_X_or_S];
                }
                break;

            case 751:
                if (params) {
                    Properties p751Props = new Properties();
                    try (InputStream is = Resources751.class.getResourceAsStream("p751.properties")) {
                        p751Props.load(is);
                    } catch (IOException e) {
                        ErrorLogger.throwUnrecoverable(e.getMessage(), e);
                        throw null;
                    }

                    // Width 12 in this branch; ph2_path has count 94, so index 93 is read below.
                    int[] ph2_path = PropertyParser.readPath(p751Props, "ph2_path", 94);
                    PropertyParser.readPath(p751Props, "ph3_path", 81);

                    PropertyParser.readValues(p751Props, "A_gen", 72);
                    PropertyParser.readValues(p751Props, "B_gen", 72);
                    PropertyParser.readValues(p751Props, "XQB3", 24);
                    PropertyParser.readValues(p751Props, "A_basis_zero", 96);
                    PropertyParser.readValues(p751Props, "B_basis_zero", 96);
                    PropertyParser.readValues(p751Props, "B_gen_3_tors", 192);
                    PropertyParser.readValues(p751Props, "g_R_S_im", 12);
                    PropertyParser.readValues(p751Props, "Montgomery_R2", 12);
                    PropertyParser.readValues(p751Props, "Montgomery_RB1", 12);
                    PropertyParser.readValues(p751Props, "Montgomery_RB2", 12);
                    PropertyParser.readValues(p751Props, "Montgomery_one", 12);
                    PropertyParser.readValues(p751Props, "threeinv", 12);
                    PropertyParser.readValues(p751Props, "u_entang", 24);
                    PropertyParser.readValues(p751Props, "u0_entang", 24);
                    PropertyParser.readTable(p751Props, "table_r_qr", 17, 12);
                    PropertyParser.readTable(p751Props, "table_r_qnr", 17, 12);
                    PropertyParser.readTable(p751Props, "table_v_qr", 34, 12);
                    PropertyParser.readTable(p751Props, "table_v_qnr", 34, 12);
                    PropertyParser.readOffsets(p751Props, 12);

                    PropertyParser.readValues(p751Props, "T_tate3", 17184);

                    PropertyParser.readValues(p751Props, "T_tate2_firststep_P", 48);
                    PropertyParser.readValues(p751Props, "T_tate2_P", 13320);
                    PropertyParser.readValues(p751Props, "T_tate2_firststep_Q", 48);
                    PropertyParser.readValues(p751Props, "T_tate2_Q", 13320);

                    PropertyParser.readValues(p751Props, "ph2_T", 17856);
                    // ph3_T1 and ph3_T2 with equal counts, as in the 434 branch.
                    PropertyParser.readValues(p751Props, "ph3_T1", 24960);
                    PropertyParser.readValues(p751Props, "ph3_T2", 24960);

                    // A ph2_path[93] of 10 gives (10 + 735) * 2 = 1490 longs.
                    int bf_size_X_or_S = (ph2_path[93] + 735) * 2;
                    long[] bf_X = new long[bf_size_X_or_S];
                    long[] bf_S = new long[bf_size_X_or_S];
                }
                break;
        }
    }

    /**
     * Builds an instance with no data read; Empty is the only shown user.
     */
    public SikeParams() {}
}
