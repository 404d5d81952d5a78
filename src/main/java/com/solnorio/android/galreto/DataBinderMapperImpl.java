/*
 * Turns an inflated root view into its generated binding class and turns a layout tag string back
 * into a layout id. getDataBinder resolves the layout id to a small index through LAYOUT_INDEXES,
 * switches on that index and checks the root view's tag against one expected string before
 * constructing the binding. A wrong tag throws, an untagged root of an owned layout throws, and a
 * layout it does not own gives null. getLayoutId runs the reverse path through LayoutTagMap.
 * collectDependencies lists three further mappers, one of them the library mapper in
 * com.lorrivex.sunflower.uniqueadapter.library.
 */
package com.solnorio.android.galreto;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.ViewDataBinding;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import appbinding.ActAddContentBinding;
import appbinding.ActAppAboutBinding;
import appbinding.ActAppSettingsBinding;
import appbinding.ActAppVipBinding;
import appbinding.ActBackupBinding;
import appbinding.ActCheckPermissionBinding;
import appbinding.ActClearNotificationBinding;
import appbinding.ActCustomFloatingBinding;
import appbinding.ActLoginBinding;
import appbinding.ActNoteContentBinding;
import appbinding.ActPswChangeBinding;
import appbinding.ActPswForgetBinding;
import appbinding.ActSettingsBinding;
import appbinding.ActTestAppBinding;
import appbinding.ActUserInfoBinding;
import appbinding.FrgMyBinding;
import appbinding.RvIvActNameBinding;
import appbinding.RvIvBackupInfoBinding;
import appbinding.RvIvDeviceInfoBinding;
import appbinding.RvIvFeedEditorBinding;
import appbinding.RvIvFeedInfoBinding;
import appbinding.RvIvFeedInfoForTextBinding;
import appbinding.RvIvFeedPublishTimeBinding;
import appbinding.RvIvLinkOfFeedBinding;
import appbinding.RvIvNoteInfoBinding;
import appbinding.RvIvSingleChoiceBinding;
import appbinding.RvIvSubjectInfoBinding;

/**
 * Data binding mapper for the 27 layouts listed here. Each layout is named in three places that
 * must agree: its index in LAYOUT_INDEXES, the matching case and tag string in getDataBinder, and its entry in
 * LayoutTagMap.
 */
public class DataBinderMapperImpl extends DataBinderMapper {
    // Maps layout resource ids to the index used when creating bindings.
    public static final SparseIntArray LAYOUT_INDEXES = new SparseIntArray(27);

    static {
        // Indexes run from 1 to 27 with no gaps. 0 is never used because SparseIntArray.get
        // returns 0 for an absent key, so 0 stands for a layout this mapper does not own. A new
        // layout needs the next index here, a case with that label in getDataBinder and a tag entry in
        // LayoutTagMap.
        LAYOUT_INDEXES.put(R.layout.act_add_content, 1);
        // The layouts are numbered in alphabetical order of name, and the case labels in
        // getDataBinder use the same numbers, so act_app_about is 2 in both places.
        LAYOUT_INDEXES.put(R.layout.act_app_about, 2);
        LAYOUT_INDEXES.put(R.layout.act_app_settings, 3);
        LAYOUT_INDEXES.put(R.layout.act_app_vip, 4);
        LAYOUT_INDEXES.put(R.layout.act_backup, 5);
        LAYOUT_INDEXES.put(R.layout.act_check_permission, 6);
        LAYOUT_INDEXES.put(R.layout.act_clear_notification, 7);
        LAYOUT_INDEXES.put(R.layout.act_custom_floating, 8);
        // Worked case: R.layout.act_login maps to 9, so getDataBinder enters case 9 and expects
        // the tag layout/act_login_0.
        LAYOUT_INDEXES.put(R.layout.act_login, 9);
        LAYOUT_INDEXES.put(R.layout.act_note_content, 10);
        LAYOUT_INDEXES.put(R.layout.act_psw_change, 11);
        LAYOUT_INDEXES.put(R.layout.act_psw_forget, 12);
        LAYOUT_INDEXES.put(R.layout.act_settings, 13);
        LAYOUT_INDEXES.put(R.layout.act_test_app, 14);
        LAYOUT_INDEXES.put(R.layout.act_user_info, 15);
        // frg_my at 16 sits between the act_ layouts (1 to 15) and the rv_iv_ layouts (17 to 27).
        LAYOUT_INDEXES.put(R.layout.frg_my, 16);
        LAYOUT_INDEXES.put(R.layout.rv_iv_act_name, 17);
        LAYOUT_INDEXES.put(R.layout.rv_iv_backup_info, 18);
        LAYOUT_INDEXES.put(R.layout.rv_iv_device_info, 19);
        LAYOUT_INDEXES.put(R.layout.rv_iv_feed_editor, 20);
        LAYOUT_INDEXES.put(R.layout.rv_iv_feed_info, 21);
        LAYOUT_INDEXES.put(R.layout.rv_iv_feed_info_for_text, 22);
        LAYOUT_INDEXES.put(R.layout.rv_iv_feed_publish_time, 23);
        LAYOUT_INDEXES.put(R.layout.rv_iv_link_of_feed, 24);
        LAYOUT_INDEXES.put(R.layout.rv_iv_note_info, 25);
        LAYOUT_INDEXES.put(R.layout.rv_iv_single_choice, 26);
        // 27 is the highest index and the last case label; the number here must equal the label of
        // the case that builds RvIvSubjectInfoBinding.
        LAYOUT_INDEXES.put(R.layout.rv_iv_subject_info, 27);
    }

    @Override
    public final List<DataBinderMapper> collectDependencies() {
        // Capacity 3 matches the three mappers added. Each call makes a fresh list and fresh
        // mapper objects.
        ArrayList<DataBinderMapper> arrayList = new ArrayList<DataBinderMapper>(3);
        arrayList.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
        // This is the library mapper that owns data_binding_variable_id, so that layout is covered
        // through this list rather than through LAYOUT_INDEXES here.
        arrayList.add(new com.lorrivex.sunflower.uniqueadapter.library.DataBinderMapperImpl());
        arrayList.add(new com.solnorio.android.support.library.DataBinderMapperImpl());
        return arrayList;
    }

    @Override
    public final ViewDataBinding getDataBinder(View view, int layoutId) {
        // The lookup uses the resource id alone; the view is not inspected until the branch below.
        int index = LAYOUT_INDEXES.get(layoutId);
        // Entered when the layout is not owned or the root has a tag. With index 0 no case matches
        // and control drops to the final return null. With index 1 to 27, the tag is known to be
        // non-null inside the case, so the else branch handles only an owned layout whose root has
        // no tag.
        if (index <= 0 || view.getTag() != null) {
            switch (index) {
                // Each case tests the tag with equals on a String literal. A tag of another type
                // or another string fails that test and throws, with the received tag in the
                // message, instead of building the wrong binding class.
                case 1:
                    if ("layout/act_add_content_0".equals(view.getTag())) {
                        return new ActAddContentBinding(view);
                    }
                    throw new IllegalArgumentException("The tag for act_add_content is invalid. Received: " + view.getTag());
                case 2:
                    if ("layout/act_app_about_0".equals(view.getTag())) {
                        return new ActAppAboutBinding(view);
                    }
                    throw new IllegalArgumentException("The tag for act_app_about is invalid. Received: " + view.getTag());
                case 3:
                    if ("layout/act_app_settings_0".equals(view.getTag())) {
                        return new ActAppSettingsBinding(view);
                    }
                    throw new IllegalArgumentException("The tag for act_app_settings is invalid. Received: " + view.getTag());
                case 4:
                    if ("layout/act_app_vip_0".equals(view.getTag())) {
                        return new ActAppVipBinding(view);
                    }
                    throw new IllegalArgumentException("The tag for act_app_vip is invalid. Received: " + view.getTag());
                case 5:
                    if ("layout/act_backup_0".equals(view.getTag())) {
                        return new ActBackupBinding(view);
                    }
                    throw new IllegalArgumentException("The tag for act_backup is invalid. Received: " + view.getTag());
                case 6:
                    if ("layout/act_check_permission_0".equals(view.getTag())) {
                        return new ActCheckPermissionBinding(view);
                    }
                    throw new IllegalArgumentException("The tag for act_check_permission is invalid. Received: " + view.getTag());
                case 7:
                    if ("layout/act_clear_notification_0".equals(view.getTag())) {
                        return new ActClearNotificationBinding(view);
                    }
                    throw new IllegalArgumentException("The tag for act_clear_notification is invalid. Received: " + view.getTag());
                case 8:
                    if ("layout/act_custom_floating_0".equals(view.getTag())) {
                        return new ActCustomFloatingBinding(view);
                    }
                    throw new IllegalArgumentException("The tag for act_custom_floating is invalid. Received: " + view.getTag());
                // Trace: a root tagged layout/act_login_0 with layoutId R.layout.act_login yields
                // ActLoginBinding. The same layout tagged layout/act_psw_change_0 throws
                // IllegalArgumentException rather than returning ActPswChangeBinding.
                case 9:
                    if ("layout/act_login_0".equals(view.getTag())) {
                        return new ActLoginBinding(view);
                    }
                    throw new IllegalArgumentException("The tag for act_login is invalid. Received: " + view.getTag());
                case 10:
                    if ("layout/act_note_content_0".equals(view.getTag())) {
                        return new ActNoteContentBinding(view);
                    }
                    throw new IllegalArgumentException("The tag for act_note_content is invalid. Received: " + view.getTag());
                case 11:
                    if ("layout/act_psw_change_0".equals(view.getTag())) {
                        return new ActPswChangeBinding(view);
                    }
                    throw new IllegalArgumentException("The tag for act_psw_change is invalid. Received: " + view.getTag());
                case 12:
                    if ("layout/act_psw_forget_0".equals(view.getTag())) {
                        return new ActPswForgetBinding(view);
                    }
                    throw new IllegalArgumentException("The tag for act_psw_forget is invalid. Received: " + view.getTag());
                case 13:
                    if ("layout/act_settings_0".equals(view.getTag())) {
                        return new ActSettingsBinding(view);
                    }
                    throw new IllegalArgumentException("The tag for act_settings is invalid. Received: " + view.getTag());
                case 14:
                    if ("layout/act_test_app_0".equals(view.getTag())) {
                        return new ActTestAppBinding(view);
                    }
                    throw new IllegalArgumentException("The tag for act_test_app is invalid. Received: " + view.getTag());
                case 15:
                    if ("layout/act_user_info_0".equals(view.getTag())) {
                        return new ActUserInfoBinding(view);
                    }
                    throw new IllegalArgumentException("The tag for act_user_info is invalid. Received: " + view.getTag());
                // Each case accepts exactly one tag string, the layout name between layout/ and
                // _0, as with layout/frg_my_0 here.
                case 16:
                    if ("layout/frg_my_0".equals(view.getTag())) {
                        return new FrgMyBinding(view);
                    }
                    throw new IllegalArgumentException("The tag for frg_my is invalid. Received: " + view.getTag());
                // Cases 17 to 27 cover the rv_iv_ layouts in the same order as LAYOUT_INDEXES.
                case 17:
                    if ("layout/rv_iv_act_name_0".equals(view.getTag())) {
                        return new RvIvActNameBinding(view);
                    }
                    throw new IllegalArgumentException("The tag for rv_iv_act_name is invalid. Received: " + view.getTag());
                case 18:
                    if ("layout/rv_iv_backup_info_0".equals(view.getTag())) {
                        return new RvIvBackupInfoBinding(view);
                    }
                    throw new IllegalArgumentException("The tag for rv_iv_backup_info is invalid. Received: " + view.getTag());
                case 19:
                    if ("layout/rv_iv_device_info_0".equals(view.getTag())) {
                        return new RvIvDeviceInfoBinding(view);
                    }
                    throw new IllegalArgumentException("The tag for rv_iv_device_info is invalid. Received: " + view.getTag());
                case 20:
                    if ("layout/rv_iv_feed_editor_0".equals(view.getTag())) {
                        return new RvIvFeedEditorBinding(view);
                    }
                    throw new IllegalArgumentException("The tag for rv_iv_feed_editor is invalid. Received: " + view.getTag());
                case 21:
                    if ("layout/rv_iv_feed_info_0".equals(view.getTag())) {
                        return new RvIvFeedInfoBinding(view);
                    }
                    throw new IllegalArgumentException("The tag for rv_iv_feed_info is invalid. Received: " + view.getTag());
                case 22:
                    if ("layout/rv_iv_feed_info_for_text_0".equals(view.getTag())) {
                        return new RvIvFeedInfoForTextBinding(view);
                    }
                    throw new IllegalArgumentException("The tag for rv_iv_feed_info_for_text is invalid. Received: " + view.getTag());
                case 23:
                    if ("layout/rv_iv_feed_publish_time_0".equals(view.getTag())) {
                        return new RvIvFeedPublishTimeBinding(view);
                    }
                    throw new IllegalArgumentException("The tag for rv_iv_feed_publish_time is invalid. Received: " + view.getTag());
                case 24:
                    if ("layout/rv_iv_link_of_feed_0".equals(view.getTag())) {
                        return new RvIvLinkOfFeedBinding(view);
                    }
                    throw new IllegalArgumentException("The tag for rv_iv_link_of_feed is invalid. Received: " + view.getTag());
                case 25:
                    if ("layout/rv_iv_note_info_0".equals(view.getTag())) {
                        return new RvIvNoteInfoBinding(view);
                    }
                    throw new IllegalArgumentException("The tag for rv_iv_note_info is invalid. Received: " + view.getTag());
                case 26:
                    if ("layout/rv_iv_single_choice_0".equals(view.getTag())) {
                        return new RvIvSingleChoiceBinding(view);
                    }
                    throw new IllegalArgumentException("The tag for rv_iv_single_choice is invalid. Received: " + view.getTag());
                // This is the last case label. The switch has no default, so any index outside 1
                // to 27 leaves the switch and reaches the return null below.
                case 27:
                    if ("layout/rv_iv_subject_info_0".equals(view.getTag())) {
                        return new RvIvSubjectInfoBinding(view);
                    }
                    throw new IllegalArgumentException("The tag for rv_iv_subject_info is invalid. Received: " + view.getTag());
            }
        } else {
            // Owned layout with a null root tag: the call fails here rather than returning null,
            // so an owned layout never quietly goes without a binding.
            throw new RuntimeException("view must have a tag");
        }
        // Reached only when index is 0, because every index from 1 to 27 either returns or throws
        // inside its case; null here means this mapper has no binding for the layout.
        return null;
    }

    @Override
    public final ViewDataBinding getDataBinder(View[] views, int layoutId) {
        // The multi-view form never builds a binding. An empty array, a layout not in
        // LAYOUT_INDEXES or a tagged first view give null, and views.length is tested first so
        // views[0] is never read from an empty array. An owned layout whose first view has no tag
        // throws.
        if (views.length == 0 || LAYOUT_INDEXES.get(layoutId) <= 0 || views[0].getTag() != null) {
            return null;
        }
        throw new RuntimeException("view must have a tag");
    }

    @Override
    public final int getLayoutId(String tag) {
        // A null tag returns 0 at once, without touching LayoutTagMap.
        if (tag == null) {
            return 0;
        }
        // First use of LayoutTagMap triggers its class initialisation, so the static block fills
        // tagMap before this get runs. Example: layout/act_backup_0 returns R.layout.act_backup,
        // while an unlisted tag returns 0.
        Integer id = LayoutTagMap.tagMap.get(tag);
        if (id != null) {
            return id.intValue();
        }
        return 0;
    }

    /**
     * Reverse lookup from tag string to layout id. Keys must stay identical to the strings tested
     * in getDataBinder, or the two will disagree about which tag belongs to which layout.
     */
    public static final class LayoutTagMap {
        /**
         * Written only in the static block below, which puts one key per layout, 27 in all, one
         * for each index in LAYOUT_INDEXES.
         */
        public static final HashMap<String, Integer> tagMap = new HashMap<String, Integer>(27);

        static {
            // Each key is layout/ plus the layout name plus _0, the same text getDataBinder
            // compares. So getLayoutId of the tag checked in case 1 gives back
            // R.layout.act_add_content, the id that maps to 1.
            tagMap.put("layout/act_add_content_0", R.layout.act_add_content);
            tagMap.put("layout/act_app_about_0", R.layout.act_app_about);
            tagMap.put("layout/act_app_settings_0", R.layout.act_app_settings);
            tagMap.put("layout/act_app_vip_0", R.layout.act_app_vip);
            tagMap.put("layout/act_backup_0", R.layout.act_backup);
            tagMap.put("layout/act_check_permission_0", R.layout.act_check_permission);
            tagMap.put("layout/act_clear_notification_0", R.layout.act_clear_notification);
            tagMap.put("layout/act_custom_floating_0", R.layout.act_custom_floating);
            tagMap.put("layout/act_login_0", R.layout.act_login);
            tagMap.put("layout/act_note_content_0", R.layout.act_note_content);
            tagMap.put("layout/act_psw_change_0", R.layout.act_psw_change);
            tagMap.put("layout/act_psw_forget_0", R.layout.act_psw_forget);
            tagMap.put("layout/act_settings_0", R.layout.act_settings);
            tagMap.put("layout/act_test_app_0", R.layout.act_test_app);
            tagMap.put("layout/act_user_info_0", R.layout.act_user_info);
            // frg_my uses the tag layout/frg_my_0 both here and in case 16.
            tagMap.put("layout/frg_my_0", R.layout.frg_my);
            tagMap.put("layout/rv_iv_act_name_0", R.layout.rv_iv_act_name);
            tagMap.put("layout/rv_iv_backup_info_0", R.layout.rv_iv_backup_info);
            tagMap.put("layout/rv_iv_device_info_0", R.layout.rv_iv_device_info);
            tagMap.put("layout/rv_iv_feed_editor_0", R.layout.rv_iv_feed_editor);
            tagMap.put("layout/rv_iv_feed_info_0", R.layout.rv_iv_feed_info);
            tagMap.put("layout/rv_iv_feed_info_for_text_0", R.layout.rv_iv_feed_info_for_text);
            tagMap.put("layout/rv_iv_feed_publish_time_0", R.layout.rv_iv_feed_publish_time);
            tagMap.put("layout/rv_iv_link_of_feed_0", R.layout.rv_iv_link_of_feed);
            tagMap.put("layout/rv_iv_note_info_0", R.layout.rv_iv_note_info);
            tagMap.put("layout/rv_iv_single_choice_0", R.layout.rv_iv_single_choice);
            // Last entry, for index 27; a tag absent from this map makes getLayoutId return 0 even
            // if getDataBinder would accept it.
            tagMap.put("layout/rv_iv_subject_info_0", R.layout.rv_iv_subject_info);
        }
    }
}
