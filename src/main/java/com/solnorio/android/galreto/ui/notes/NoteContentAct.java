/*
 * Edits one NoteInfo, the one passed in the "feed_key" extra or a new blank one, through a
 * data-bound layout that reads and shows the shared `note` field. Saving requires non-empty
 * content; it then stores the note with CompatUtils.saveNote, returns RESULT_OK and finishes.
 * Background and text colour changes need SubjectHelper.userInfo.isActivate. Without it, a confirm
 * dialog leads to an info dialog whose positive button starts a web-token request handled by
 * NoteAccountTokenCallback.
 */
package com.solnorio.android.galreto.ui.notes;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.databinding.DataBindingUtil;

import com.lornelio.malt.api.model.NoteInfo;
import com.solnorio.android.galreto.R;
import com.solnorio.android.ui.BaseEnjoyActivity;

import app.util.CompatUtils;

import com.afollestad.materialdialogs.MaterialDialog;

import app.common.ToastUtils;
import app.ui.binding.NoteEditBinding;
import app.db.transaction.SubjectHelper;
import app.network.api.AccountApi;
import com.flask.colorpicker.ColorPickerView;
import com.flask.colorpicker.OnColorChangedListener;
import com.flask.colorpicker.builder.ColorPickerDialogBuilder;
import app.ui.notes.NoteAccountTokenCallback;
import app.request.callback.RequestTransformer;

import io.reactivex.Flowable;
import io.reactivex.schedulers.Schedulers;
import org.reactivestreams.Subscriber;

public class NoteContentAct extends BaseEnjoyActivity implements View.OnClickListener {

  public NoteEditBinding binding;

  /**
   * The note being edited. It is never null after initView, and the binding, the save check and
   * the colour picker all read or write this same instance.
   */
  public NoteInfo note;

  @Override
  public String getTitleText() {
    return getString(R.string.ge);
  }

  @Override public void initView(Bundle savedInstanceState) {

    binding = DataBindingUtil.setContentView(this, R.layout.aj);

    // Without the extra, a blank NoteInfo is used, so the screen starts an empty note instead of
    // failing on null.
    note = getExtra(NoteInfo.class, "feed_key");
    if(note == null) {
      note = new NoteInfo();
    }
    binding.setNote(note);
    binding.actionsLayout.setOnClickListener(this);
    binding.footerLayout.setOnClickListener(this);
    binding.titleText.setOnClickListener(this);
  }

  @Override
  public void onClick(View v) {
    switch(v.getId()) {
      case R.id.o5:{
        // Null or empty content blocks saving: focus moves to the content input, a centred toast
        // is shown, and the screen stays open.
        if(TextUtils.isEmpty(note.content)) {
          binding.contentInput.requestFocus();
          ToastUtils.showResIdAtGravity(this, R.string.gd, "CENTER");
          break;
        }
        CompatUtils.saveNote(note);
        // NoteListFragment starts this screen with request code 600 and reloads its list only on
        // RESULT_OK.
        setResult(RESULT_OK);
        finish();
        break;
      }
      case R.id.jc:{
        // The activation flag decides between opening the picker on the current background colour
        // and offering the VIP dialogs.
        if(SubjectHelper.userInfo.isActivate) {
          showColorPickerDialog(1, note.bgColor);
          break;
        }
        MaterialDialog.Builder builder = CompatUtils.createConfirmDialog(this);
        builder.title("VIP");
        builder.content("当前属于 VIP 功能，是否需要激活 VIP?");
        builder.negativeText(R.string.c4);
        builder.positiveText(R.string.c3);
        builder.onPositive((dialog, which) -> showVipInfoDialog());
        builder.show();
        break;
      }
      case R.id.jd:{
        if(SubjectHelper.userInfo.isActivate) {
          showColorPickerDialog(0, note.txtColor);
          break;
        }
        MaterialDialog.Builder builder = CompatUtils.createConfirmDialog(this);
        builder.title("VIP");
        builder.content("当前属于 VIP 功能，是否需要激活 VIP?");
        builder.negativeText(R.string.c4);
        builder.positiveText(R.string.c3);
        builder.onPositive((dialog, which) -> showVipInfoDialog());
        builder.show();
        break;
      }
    }
  }

  /**
   * A type of 1 targets the background colour and any other value targets the text colour. The
   * color argument is both the picker's starting value and the value the cancel button restores.
   */
  public final void showColorPickerDialog(final int type, int color) {
    ColorPickerDialogBuilder builder = ColorPickerDialogBuilder.with(context);
    builder.setTitle("颜色和透明度");
    builder.initialColor(color);
    builder.wheelType(ColorPickerView.WHEEL_TYPE.FLOWER);
    builder.density(12);
    builder.showAlphaSlider(true);
    builder.setOnColorChangedListener(new OnColorChangedListener() {
      @Override public void onColorChanged(int newColor) {
      }
    });
    builder.setOnColorSelectedListener(selectedColor -> {
      if(type == 1) {
        note.bgColor = selectedColor;
      } else {
        note.txtColor = selectedColor;
      }
    });
    builder.setPositiveButton("确定", (dialog, selectedColor, allColors) -> {
      if(type == 1) {
        note.bgColor = selectedColor;
      } else {
        note.txtColor = selectedColor;
      }
      // Rebinding is what makes the view show the new colour; the selection listener above changes
      // the field but does not rebind.
      binding.setNote(note);
    });
    builder.setNegativeButton("取消", (dialog, which) -> {
      // Touching the wheel already wrote the colour, so cancel puts back the one it opened with.
      if(type == 1) {
        note.bgColor = color;
      } else {
        note.txtColor = color;
      }
    });

    Dialog alertDialog = builder.build();
    // Both flags stop a tap outside and the back key from closing the dialog, so it closes through
    // one of its two buttons.
    alertDialog.setCanceledOnTouchOutside(false);
    alertDialog.setCancelable(false);
    alertDialog.show();
  }

  public final void showVipInfoDialog() {
    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    builder.setTitle(R.string.j5);
    Spanned source = Html.fromHtml(getString(R.string.j4));
    builder.setMessage(source);
    builder.setPositiveButton(R.string.c3, new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        // Passes the activity itself so the request can show loading and tie the callback to this
        // screen.
        requestNoteData(NoteContentAct.this);
        dialog.dismiss();
      }
    });
    builder.setNegativeButton(R.string.c4, new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
      }
    });
    builder.create().show();
  }

  /**
   * Shows loading, then asks AccountApi for a web token on the io scheduler through
   * RequestTransformer. NoteAccountTokenCallback receives the result and is registered with
   * addSubscription on the same activity.
   */
  public static void requestNoteData(NoteContentAct activity) {
    activity.showLoading();
    Flowable chain = CompatUtils.client.create(AccountApi.class).getWebToken()
        .subscribeOn(Schedulers.io())
        .compose(new RequestTransformer());
    NoteAccountTokenCallback callback = new NoteAccountTokenCallback(activity);
    chain.subscribe((Subscriber) callback);
    activity.addSubscription(callback);
  }

}
