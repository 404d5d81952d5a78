/*
 * Ties paging to a RecyclerView. observe sets the activity's loading flag and loads the first page
 * at once, then adds a scroll listener that asks for later pages. The returned Disposable removes
 * that listener again.
 */
package core.app.common.module.paging;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.solnorio.android.galreto.floating.CollectionListAct;

import io.reactivex.disposables.Disposable;
import io.reactivex.disposables.Disposables;

/**
 * Pages CollectionListAct's list: it loads the first page at once, then the next page whenever
 * the list is scrolled to its end while the last page came back full.
 */
public class PaginationHelper {
    public static final int PAGE_SIZE = 20;

    public static Disposable observe(final CollectionListAct act, final RecyclerView recyclerView) {
        final RecyclerView.OnScrollListener listener = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView view, int dx, int dy) {
                int count = act.adapter.getDataCount();
                // A page is requested only when every condition holds: a downward scroll, no load
                // running, nothing left to scroll below, and a count that is a non-zero multiple
                // of PAGE_SIZE. For example, 40 rows asks for page 2 (40 / 20). 45 rows means the
                // last page came back short, so paging stops.
                if (dy > 0 && !act.loading && count > 0 && count % PAGE_SIZE == 0
                        && !view.canScrollVertically(1)) {
                    act.loading = true;
                    act.loadMore(count / PAGE_SIZE);
                }
            }
        };
        recyclerView.addOnScrollListener(listener);
        act.loading = true;
        act.loadData();
        return Disposables.fromAction(() -> recyclerView.removeOnScrollListener(listener));
    }
}
