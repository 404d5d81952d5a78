/*
 * View click handler that dismisses the fragment's dialog field, read at click time rather than at
 * construction.
 */
package app.my.dialogs;

import android.view.View;

import com.solnorio.android.galreto.ui.my.MyFragment;

public class DismissViewClick implements View.OnClickListener {
    public final MyFragment fragment;

    public DismissViewClick(MyFragment frag) {
        fragment = frag;
    }

    @Override
    public void onClick(View view) {
        fragment.dialog.dismiss();
    }
}
