package app.feedlist;

import com.solnorio.android.galreto.sync.SyncWorker;
import com.solnorio.android.galreto.ui.home.FeedHomeFragment;

import app.common.ToastUtils;
import app.request.callback.ActionCallback;

/**
 * Runs SyncWorker.runBackup(), then hides the progress; on failure it hides the progress and
 * shows the error message.
 */
public class FeedSyncTask implements ActionCallback {

    public final FeedHomeFragment fragment;

    public FeedSyncTask(FeedHomeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() throws Exception {
        SyncWorker.runBackup();
    }

    @Override
    public void onComplete() {
        fragment.hideActivityProgress();
    }

    @Override
    public void onError(Throwable throwable) {
        // The progress is hidden before the message is shown.
        fragment.hideActivityProgress();
        ToastUtils.showShort(fragment.getContext(), throwable.getMessage());
    }
}
