/*
 * Dialog button for MyFragment that only dismisses its dialog; the fragment passed in is not kept.
 */
package app.my.dialogs;

import android.content.DialogInterface;

import com.solnorio.android.galreto.ui.my.MyFragment;

public class DismissClick implements DialogInterface.OnClickListener {
    public DismissClick(MyFragment fragment) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
