/*
 * Replaces the fragment's open dialog with a new MaterialDialog whose body is an HTML string
 * resource rendered by Html.fromHtml.
 */
package app.my.dialogs;

import android.text.Html;
import android.view.View;

import com.solnorio.android.galreto.R;
import com.solnorio.android.galreto.ui.my.MyFragment;

import com.afollestad.materialdialogs.MaterialDialog;

public class ShowHtmlDialogClick implements View.OnClickListener {
    public final MyFragment fragment;

    public ShowHtmlDialogClick(MyFragment frag) {
        fragment = frag;
    }

    @Override
    public void onClick(View view) {
        fragment.dialog.dismiss();
        MaterialDialog.Builder builder = new MaterialDialog.Builder(fragment.getContext());
        builder.title(R.string.j5);
        builder.content(Html.fromHtml(fragment.getString(R.string.j4)));
        builder.positiveText(R.string.c3);
        // Confirming forwards to the fragment's requestWebToken with the new dialog and the action
        // clicked.
        builder.onPositive((dialog, which) -> fragment.requestWebToken(dialog, which));
        builder.show();
    }
}
