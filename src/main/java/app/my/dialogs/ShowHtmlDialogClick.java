package app.my.dialogs;

import android.text.Html;
import android.view.View;

import com.solnorio.android.galreto.R;
import com.solnorio.android.galreto.ui.my.MyFragment;

import u2c6.u2bb.u2bb.u2c8_2;

public class ShowHtmlDialogClick implements View.OnClickListener {
    public final MyFragment fragment;

    public ShowHtmlDialogClick(MyFragment frag) {
        fragment = frag;
    }

    @Override
    public void onClick(View view) {
        // The current dialog is closed before the HTML dialog is built, so the two never show
        // together.
        fragment.dialog.dismiss();
        u2c8_2.u2bb builder = new u2c8_2.u2bb(fragment.י());
        builder.ʾ(R.string.j5);
        builder.ʻ(Html.fromHtml(fragment.getString(R.string.j4)));
        builder.ʽ(R.string.c3);
        // The positive button is routed back to the fragment.
        builder.ᐧᐧ = (dialog, which) -> fragment.onHtmlDialogPositive(dialog, which);
        builder.ʻ();
    }
}
