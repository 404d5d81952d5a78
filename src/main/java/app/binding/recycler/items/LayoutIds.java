/*
 * Holds fixed layout ids as compile-time constants, plus one id that is assigned in a static
 * initializer.
 */
package app.binding.recycler.items;

public final class LayoutIds {
    /**
     * This field is assigned in the static block, so it is not a compile-time constant. Other
     * classes read it at run time instead of inlining it.
     */
    public static final int data_binding_variable_id;
    /**
     * Any lookup keyed on these ids breaks if a value changes, so keep them fixed.
     */
    public static final int notification_action = 2131493007;
    public static final int notification_action_tombstone = 2131493008;
    public static final int notification_media_action = 2131493009;
    public static final int notification_media_cancel_action = 2131493010;
    public static final int notification_template_big_media = 2131493012;
    public static final int notification_template_big_media_custom = 2131493013;
    public static final int notification_template_big_media_narrow = 2131493014;
    public static final int notification_template_big_media_narrow_custom = 2131493015;
    public static final int notification_template_custom_big = 2131493016;
    public static final int notification_template_icon_group = 2131493017;
    public static final int notification_template_lines_media = 2131493018;
    public static final int notification_template_media = 2131493019;
    public static final int notification_template_media_custom = 2131493020;
    public static final int notification_template_part_chronometer = 2131493021;
    public static final int notification_template_part_time = 2131493022;

    static {
        // Reading data_binding_variable_id triggers class initialization, which runs this
        // assignment before the value is returned. The constants above are inlined by callers and
        // trigger nothing.
        data_binding_variable_id = 2131492930;
    }
}
