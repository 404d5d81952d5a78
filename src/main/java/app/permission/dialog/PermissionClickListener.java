package app.permission.dialog;

import android.content.DialogInterface;

import com.solnorio.android.permission.ShadowPermissionActivity;

import java.util.List;

/**
 * Hands the pending permission list back to the activity when the dialog button is pressed.
 */
public class PermissionClickListener implements DialogInterface.OnClickListener {

    public final List permissions;
    public final ShadowPermissionActivity activity;

    public PermissionClickListener(ShadowPermissionActivity activity, List permissions) {
        this.activity = activity;
        // Any button forwards the same list, since dialog and which are ignored, so attach this
        // only to a button that should continue.
        this.permissions = permissions;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The activity gets this exact list reference.
        activity.handlePermissions(permissions);
    }
}
