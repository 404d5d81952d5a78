package core.app.common.module.collection;

import com.lornelio.malt.api.model.FeedInfo;
import com.solnorio.android.galreto.floating.CollectionListAct;

import java.util.List;

import app.common.ToastUtils;
import app.request.callback.ActionCallback;
import app.util.CompatUtils;
import core.app.common.module.paging.PaginationHelper;

/**
 * Reads the given page of feeds (0 is the first) into list, then appends it to the rows.
 */
public class FeedPageTask implements ActionCallback {
    public final CollectionListAct act;
    public final List<FeedInfo> list;
    public final int page;

    public FeedPageTask(CollectionListAct act, List<FeedInfo> list, int page) {
        this.act = act;
        this.list = list;
        this.page = page;
    }

    @Override
    public void run() {
        list.addAll(CompatUtils.getFeedsPage(page, PaginationHelper.PAGE_SIZE, true));
    }

    @Override
    public void onComplete() {
        act.appendFeeds(list);
        act.finishLoading();
    }

    @Override
    public void onError(Throwable throwable) {
        ToastUtils.showShort(act, throwable.getLocalizedMessage());
        act.finishLoading();
    }
}
