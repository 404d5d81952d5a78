/*
 * Fixed index constants for the DYLoadingView styleable attributes, together with the array of
 * attribute ids those indexes point into.
 */
package app.common;

public final class StyleableIds {
    /**
     * Each constant is a position in the DYLoadingView array; for example, DYLoadingView_gap is 3,
     * the fourth entry.
     */
    public static final int DYLoadingView_color1 =0x0;
    public static final int DYLoadingView_color2 =0x1;
    public static final int DYLoadingView_duration =0x2;
    public static final int DYLoadingView_gap =0x3;
    public static final int DYLoadingView_ltrScale =0x4;
    public static final int DYLoadingView_mixColor =0x5;
    public static final int DYLoadingView_pauseDuration =0x6;
    public static final int DYLoadingView_radius1 =0x7;
    public static final int DYLoadingView_radius2 =0x8;
    public static final int DYLoadingView_rtlScale =0x9;
    public static final int DYLoadingView_scaleEndFraction =0xa;
    public static final int DYLoadingView_scaleStartFraction =0xb;
    /**
     * The order of the entries must match the index constants above, so inserting or reordering an
     * entry shifts every lookup after it.
     */
    public static final int[] DYLoadingView ={
            0x7f0400bc,0x7f0400bd,0x7f0400fe,0x7f040144,0x7f0401d4,0x7f040201,
            0x7f040227,0x7f040248,0x7f040249,0x7f040251,0x7f040256,0x7f040257
    };
}
