package app.ui.ugc;

import com.solnorio.android.galreto.ui.ugc.AddContentAct;

import app.picker.PathsCallback;

public class AttachmentPathsListener implements PathsCallback {

    public final AddContentAct activity;

    public AttachmentPathsListener(AddContentAct act) {
        activity = act;
    }

    @Override
    public void onPathsSelected(String[] paths) {
        // A null or empty selection is ignored, and only the first path is attached.
        if (paths != null && paths.length > 0) {
            AddContentAct.attachFileTo(activity, paths[0]);
        }
    }

}
