package core.app.common.module.collection;

import com.lornelio.malt.api.model.FeedInfo;
import com.solnorio.android.galreto.floating.CollectionListAct;

import java.util.List;

import app.common.ToastUtils;
import app.request.callback.ActionCallback;
import app.util.CompatUtils;
import core.app.common.module.paging.PaginationHelper;

/**
 * Reads the first page of feeds (newest first) into list, then shows it in place of the rows.
 */
public class FeedLoadTask implements ActionCallback {
    public final CollectionListAct act;
    public final List<FeedInfo> list;

    public FeedLoadTask(CollectionListAct act, List<FeedInfo> list) {
        this.act = act;
        this.list = list;
    }

    @Override
    public void run() {
        list.addAll(CompatUtils.getFeedsPage(0, PaginationHelper.PAGE_SIZE, true));
    }

    @Override
    public void onComplete() {
        act.bindFeeds(list);
    }

    @Override
    public void onError(Throwable throwable) {
        ToastUtils.showShort(act, throwable.getLocalizedMessage());
        act.finishLoading();
    }
}
