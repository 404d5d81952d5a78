/*
 * Dialog button listener whose click just dismisses the dialog that raised it, whichever button
 * was pressed.
 */
package app.my.dialogs;

import android.content.DialogInterface;

import com.solnorio.android.galreto.ui.my.MyFragment;

/**
 * 取消
 */
public class DismissClickListener implements DialogInterface.OnClickListener {

    public DismissClickListener(MyFragment fragment) {
        super();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
