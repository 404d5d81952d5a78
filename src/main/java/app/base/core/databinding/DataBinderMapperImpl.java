/*
 * Resolves a layout resource id plus the root view's tag into the matching generated
 * ViewDataBinding for this module's 27 layouts. A layout id is first translated through
 * INTERNAL_LAYOUT_ID_LOOKUP into a small local number, which selects a switch case. That case
 * accepts exactly one tag string and constructs the binding class paired with it.
 * InnerLayoutIdLookup holds the reverse table, from tag string to layout id, for getLayoutId.
 * Layouts not listed yield null or 0, and collectDependencies names other mappers. The constants,
 * both tables and the switch cases must stay in step, or a layout becomes unresolvable or
 * rejected.
 */
package app.base.core.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.solnorio.android.galreto.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;


import app.binding.recycler.items.BindingMapper;

import app.base.core.databinding.impl.AppSettingsBinding;
import app.base.core.databinding.impl.AppVipBinding;
import app.ui.binding.DeviceInfoBinding;
import app.ui.binding.FeedCardBinding;
import app.ui.binding.FeedDetailBinding;
import app.ui.binding.FeedEditBindingImpl;
import app.ui.binding.FeedItemBinding;
import app.ui.binding.FeedLinkItemBinding;
import app.ui.binding.FeedTimeBindingImpl;
import app.ui.binding.FeedTitleBinding;
import app.ui.binding.InputBinding;
import app.ui.binding.InputFormBindingImpl;
import app.ui.binding.NoteEditBindingImpl;
import app.ui.binding.NoteItemBinding;
import app.ui.binding.ProfileEditBinding;
import app.ui.binding.ScrollTextBinding;
import app.ui.binding.SelectItemBinding;
import app.ui.binding.ToggleListBindingImpl;
import app.ui.binding.CustomFloatingBinding;
import app.ui.binding.SettingsDetailBinding;
import app.ui.binding.SubjectCheckBinding;
import app.ui.binding.SubjectFooterBindingImpl;
import app.ui.binding.SwitchFormBindingImpl;
import app.ui.binding.ToolbarFormBindingImpl;
import app.ui.binding.ToolbarScrollBinding;
import app.ui.binding.UserInfoBinding;
import app.ui.binding.WebDavConfigBinding;

/**
 * Maps layout ids and view tags to the generated binding classes of this module.
 */
public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * Local ids run from 1 to 27, one per layout, and none may be 0. SparseIntArray.get returns 0
   * for a missing key, so 0 has to stay free to mean that a layout does not belong to this mapper.
   * A new layout needs the next unused number here, a put in the static block below, a case in
   * getDataBinder and an entry in InnerLayoutIdLookup.sKeys.
   */
  private static final int LAYOUT_ACTADDCONTENT = 1;

  private static final int LAYOUT_ACTAPPABOUT = 2;

  private static final int LAYOUT_ACTAPPSETTINGS = 3;

  private static final int LAYOUT_ACTAPPVIP = 4;

  private static final int LAYOUT_ACTBACKUP = 5;

  private static final int LAYOUT_ACTCHECKPERMISSION = 6;

  private static final int LAYOUT_ACTCLEARNOTIFICATION = 7;

  private static final int LAYOUT_ACTCUSTOMFLOATING = 8;

  private static final int LAYOUT_ACTLOGIN = 9;

  private static final int LAYOUT_ACTNOTECONTENT = 10;

  private static final int LAYOUT_ACTPSWCHANGE = 11;

  private static final int LAYOUT_ACTPSWFORGET = 12;

  private static final int LAYOUT_ACTSETTINGS = 13;

  private static final int LAYOUT_ACTTESTAPP = 14;

  private static final int LAYOUT_ACTUSERINFO = 15;

  private static final int LAYOUT_FRGMY = 16;

  private static final int LAYOUT_RVIVACTNAME = 17;

  private static final int LAYOUT_RVIVBACKUPINFO = 18;

  private static final int LAYOUT_RVIVDEVICEINFO = 19;

  private static final int LAYOUT_RVIVFEEDEDITOR = 20;

  private static final int LAYOUT_RVIVFEEDINFO = 21;

  private static final int LAYOUT_RVIVFEEDINFOFORTEXT = 22;

  private static final int LAYOUT_RVIVFEEDPUBLISHTIME = 23;

  private static final int LAYOUT_RVIVLINKOFFEED = 24;

  private static final int LAYOUT_RVIVNOTEINFO = 25;

  private static final int LAYOUT_RVIVSINGLECHOICE = 26;

  private static final int LAYOUT_RVIVSUBJECTINFO = 27;

  /**
   * Maps R.layout ids to the local ids above and is sized 27 for its 27 entries. getDataBinder
   * reads it with get(), where an absent key comes back as 0.
   */
  public static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(27);

  static {
    // Each put pairs one layout resource with its local id. The same resource must also appear
    // with its tag in InnerLayoutIdLookup.sKeys, or getLayoutId cannot find it by tag.
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.a2, LAYOUT_ACTADDCONTENT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.a3, LAYOUT_ACTAPPABOUT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.a4, LAYOUT_ACTAPPSETTINGS);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.a5, LAYOUT_ACTAPPVIP);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.a6, LAYOUT_ACTBACKUP);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.a_, LAYOUT_ACTCHECKPERMISSION);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.aa, LAYOUT_ACTCLEARNOTIFICATION);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.ac, LAYOUT_ACTCUSTOMFLOATING);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.af, LAYOUT_ACTLOGIN);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.aj, LAYOUT_ACTNOTECONTENT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.al, LAYOUT_ACTPSWCHANGE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.am, LAYOUT_ACTPSWFORGET);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.an, LAYOUT_ACTSETTINGS);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.ar, LAYOUT_ACTTESTAPP);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.as, LAYOUT_ACTUSERINFO);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.c2, LAYOUT_FRGMY);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.dp, LAYOUT_RVIVACTNAME);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.dq, LAYOUT_RVIVBACKUPINFO);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.dr, LAYOUT_RVIVDEVICEINFO);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.ds, LAYOUT_RVIVFEEDEDITOR);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.dt, LAYOUT_RVIVFEEDINFO);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.du, LAYOUT_RVIVFEEDINFOFORTEXT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.dv, LAYOUT_RVIVFEEDPUBLISHTIME);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.dw, LAYOUT_RVIVLINKOFFEED);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.dx, LAYOUT_RVIVNOTEINFO);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.dy, LAYOUT_RVIVSINGLECHOICE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.dz, LAYOUT_RVIVSUBJECTINFO);
  }

  /**
   * Returns the binding for a single-root layout, or null when layoutId is not in this module's
   * table. Example: layoutId R.layout.a2 gives local id 1 (LAYOUT_ACTADDCONTENT). A root tagged
   * "layout/act_add_content_0" then yields a new FeedEditBindingImpl, while any other tag throws
   * IllegalArgumentException.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // An unknown layoutId comes back as 0 and skips straight to the null return at the end.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    // Any positive value here is one of the 27 local ids, so the switch below always finds a case.
    if(localizedLayoutId > 0) {
      final Object tag = view.getTag();
      // The tag is checked before the switch. A known layout whose root view carries no tag
      // therefore fails with a RuntimeException instead of returning null.
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      // Every case either returns a binding or throws, so the method only falls through for
      // layouts outside this table. Binding class names do not follow layout names: act_backup
      // yields WebDavConfigBinding and act_settings yields UserInfoBinding. Each pairing is
      // recorded only in these cases.
      switch(localizedLayoutId) {
        case  LAYOUT_ACTADDCONTENT: {
          // Matching is by exact string equality, including the "_0" suffix. A tag such as
          // "layout/act_add_content_1" falls through to the exception below.
          if("layout/act_add_content_0".equals(tag)) {
            return new FeedEditBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for act_add_content is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTAPPABOUT: {
          if("layout/act_app_about_0".equals(tag)) {
            return new ScrollTextBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for act_app_about is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTAPPSETTINGS: {
          if("layout/act_app_settings_0".equals(tag)) {
            return new AppSettingsBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for act_app_settings is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTAPPVIP: {
          if("layout/act_app_vip_0".equals(tag)) {
            return new AppVipBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for act_app_vip is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTBACKUP: {
          if("layout/act_backup_0".equals(tag)) {
            return new WebDavConfigBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for act_backup is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTCHECKPERMISSION: {
          if("layout/act_check_permission_0".equals(tag)) {
            return new ToggleListBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for act_check_permission is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTCLEARNOTIFICATION: {
          if("layout/act_clear_notification_0".equals(tag)) {
            return new ToolbarScrollBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for act_clear_notification is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTCUSTOMFLOATING: {
          if("layout/act_custom_floating_0".equals(tag)) {
            return new CustomFloatingBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for act_custom_floating is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTLOGIN: {
          if("layout/act_login_0".equals(tag)) {
            return new SwitchFormBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for act_login is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTNOTECONTENT: {
          if("layout/act_note_content_0".equals(tag)) {
            return new NoteEditBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for act_note_content is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTPSWCHANGE: {
          if("layout/act_psw_change_0".equals(tag)) {
            return new InputFormBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for act_psw_change is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTPSWFORGET: {
          if("layout/act_psw_forget_0".equals(tag)) {
            return new InputBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for act_psw_forget is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTSETTINGS: {
          if("layout/act_settings_0".equals(tag)) {
            return new UserInfoBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for act_settings is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTTESTAPP: {
          if("layout/act_test_app_0".equals(tag)) {
            return new ToolbarFormBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for act_test_app is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTUSERINFO: {
          if("layout/act_user_info_0".equals(tag)) {
            return new ProfileEditBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for act_user_info is invalid. Received: " + tag);
        }
        // frg_my follows the same exact-tag rule as the act_ layouts above.
        case  LAYOUT_FRGMY: {
          if("layout/frg_my_0".equals(tag)) {
            return new SettingsDetailBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for frg_my is invalid. Received: " + tag);
        }
        // The remaining eleven rv_iv_ layouts, local ids 17 to 27, follow the same pattern, and
        // each needs its own exact tag.
        case  LAYOUT_RVIVACTNAME: {
          if("layout/rv_iv_act_name_0".equals(tag)) {
            return new FeedTitleBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for rv_iv_act_name is invalid. Received: " + tag);
        }
        case  LAYOUT_RVIVBACKUPINFO: {
          if("layout/rv_iv_backup_info_0".equals(tag)) {
            return new SelectItemBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for rv_iv_backup_info is invalid. Received: " + tag);
        }
        case  LAYOUT_RVIVDEVICEINFO: {
          if("layout/rv_iv_device_info_0".equals(tag)) {
            return new DeviceInfoBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for rv_iv_device_info is invalid. Received: " + tag);
        }
        case  LAYOUT_RVIVFEEDEDITOR: {
          if("layout/rv_iv_feed_editor_0".equals(tag)) {
            return new FeedItemBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for rv_iv_feed_editor is invalid. Received: " + tag);
        }
        case  LAYOUT_RVIVFEEDINFO: {
          if("layout/rv_iv_feed_info_0".equals(tag)) {
            return new FeedCardBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for rv_iv_feed_info is invalid. Received: " + tag);
        }
        case  LAYOUT_RVIVFEEDINFOFORTEXT: {
          if("layout/rv_iv_feed_info_for_text_0".equals(tag)) {
            return new FeedDetailBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for rv_iv_feed_info_for_text is invalid. Received: " + tag);
        }
        case  LAYOUT_RVIVFEEDPUBLISHTIME: {
          if("layout/rv_iv_feed_publish_time_0".equals(tag)) {
            return new FeedTimeBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for rv_iv_feed_publish_time is invalid. Received: " + tag);
        }
        case  LAYOUT_RVIVLINKOFFEED: {
          if("layout/rv_iv_link_of_feed_0".equals(tag)) {
            return new FeedLinkItemBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for rv_iv_link_of_feed is invalid. Received: " + tag);
        }
        case  LAYOUT_RVIVNOTEINFO: {
          if("layout/rv_iv_note_info_0".equals(tag)) {
            return new NoteItemBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for rv_iv_note_info is invalid. Received: " + tag);
        }
        case  LAYOUT_RVIVSINGLECHOICE: {
          if("layout/rv_iv_single_choice_0".equals(tag)) {
            return new SubjectCheckBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for rv_iv_single_choice is invalid. Received: " + tag);
        }
        // This is the last entry, local id 27, which matches the capacity of both lookup tables.
        case  LAYOUT_RVIVSUBJECTINFO: {
          if("layout/rv_iv_subject_info_0".equals(tag)) {
            return new SubjectFooterBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for rv_iv_subject_info is invalid. Received: " + tag);
        }
      }
    }
    // Reached when layoutId is absent from INTERNAL_LAYOUT_ID_LOOKUP. Null tells the caller that
    // this mapper does not handle the layout.
    return null;
  }

  /**
   * Multi-root variant. A null or empty array returns null at once, and otherwise only the tag of
   * views[0] is checked.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      // Only the first root view's tag is read; the rest of the array is not inspected.
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      // The switch has no cases. For a known layout the tag check still runs and throws on a null
      // tag, but the method then returns null.
      switch(localizedLayoutId) {
      }
    }
    return null;
  }

  /**
   * Reverse lookup from a tag string to its R.layout id through InnerLayoutIdLookup.sKeys. Both a
   * null tag and an unknown tag give 0. For instance, "layout/rv_iv_note_info_0" gives
   * R.layout.dx.
   */
  @Override
  public int getLayoutId(String tag) {
    if (tag == null) {
      return 0;
    }
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    // The null check comes before unboxing, because unboxing a missing value would throw
    // NullPointerException.
    return tmpVal == null ? 0 : tmpVal;
  }

  /**
   * Lists the other mappers for layouts that this one does not cover. The list is rebuilt on each
   * call, with capacity 3 for its three entries.
   */
  @Override
  public List<DataBinderMapper> collectDependencies() {
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(3);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    result.add(new BindingMapper());
    result.add(new app.binding.DataBinderMapperImpl());
    return result;
  }

  /**
   * The reverse table lives in a nested class, so its static block runs when sKeys is first used
   * rather than when the outer class loads.
   */
  public static class InnerLayoutIdLookup {
    /**
     * Holds 27 entries, one per tag. The keys are the same strings that getDataBinder compares
     * against.
     */
    public static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(27);

    static {
      // Each tag must name the same layout resource as its case in getDataBinder. Otherwise
      // getLayoutId would return an id whose binding case rejects that very tag.
      sKeys.put("layout/act_add_content_0", R.layout.a2);
      sKeys.put("layout/act_app_about_0", R.layout.a3);
      sKeys.put("layout/act_app_settings_0", R.layout.a4);
      sKeys.put("layout/act_app_vip_0", R.layout.a5);
      sKeys.put("layout/act_backup_0", R.layout.a6);
      sKeys.put("layout/act_check_permission_0", R.layout.a_);
      sKeys.put("layout/act_clear_notification_0", R.layout.aa);
      sKeys.put("layout/act_custom_floating_0", R.layout.ac);
      sKeys.put("layout/act_login_0", R.layout.af);
      sKeys.put("layout/act_note_content_0", R.layout.aj);
      sKeys.put("layout/act_psw_change_0", R.layout.al);
      sKeys.put("layout/act_psw_forget_0", R.layout.am);
      sKeys.put("layout/act_settings_0", R.layout.an);
      sKeys.put("layout/act_test_app_0", R.layout.ar);
      sKeys.put("layout/act_user_info_0", R.layout.as);
      sKeys.put("layout/frg_my_0", R.layout.c2);
      sKeys.put("layout/rv_iv_act_name_0", R.layout.dp);
      sKeys.put("layout/rv_iv_backup_info_0", R.layout.dq);
      sKeys.put("layout/rv_iv_device_info_0", R.layout.dr);
      sKeys.put("layout/rv_iv_feed_editor_0", R.layout.ds);
      sKeys.put("layout/rv_iv_feed_info_0", R.layout.dt);
      sKeys.put("layout/rv_iv_feed_info_for_text_0", R.layout.du);
      sKeys.put("layout/rv_iv_feed_publish_time_0", R.layout.dv);
      sKeys.put("layout/rv_iv_link_of_feed_0", R.layout.dw);
      sKeys.put("layout/rv_iv_note_info_0", R.layout.dx);
      sKeys.put("layout/rv_iv_single_choice_0", R.layout.dy);
      sKeys.put("layout/rv_iv_subject_info_0", R.layout.dz);
    }
  }
}
