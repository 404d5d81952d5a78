package app.feedlist;

import com.solnorio.android.galreto.sync.SyncWorker;
import com.solnorio.android.galreto.ui.home.FeedHomeFragment;

import app.common.ToastUtils;
import app.request.callback.ActionCallback;

/**
 * Runs SyncWorker.runBackup(), then refreshes the list; on failure it resets the list and shows
 * the error message.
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
        FeedHomeFragment.syncListData(fragment);
    }

    @Override
    public void onError(Throwable throwable) {
        // The list is reset before the message is shown.
        FeedHomeFragment.resetListData(fragment);
        ToastUtils.showShort(fragment.getContext(), throwable.getMessage());
    }
}
