/*
 * Takes the file picker's selection and adds the first chosen path as an attachment on the
 * add-content activity; a null or empty selection does nothing, and any further paths are ignored.
 */
package app.ui.ugc;

import com.solnorio.android.galreto.ui.ugc.AddContentAct;

import com.github.angads25.filepicker.controller.DialogSelectionListener;

public class AttachmentPathsListener implements DialogSelectionListener {

    public final AddContentAct activity;

    public AttachmentPathsListener(AddContentAct act) {
        activity = act;
    }

    @Override
    public void onSelectedFilePaths(String[] paths) {
        if (paths != null && paths.length > 0) {
            AddContentAct.addAttachmentTo(activity, paths[0]);
        }
    }

}
