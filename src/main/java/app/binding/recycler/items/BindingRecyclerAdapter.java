package app.binding.recycler.items;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.solnorio.android.views.EmptyViewInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * List adapter of the app: holds the rows in items and binds each through the data-binding row
 * layout its item names in getItemType(). Variable ids: 4 is the item, 3 the click listener, 2 the
 * long-click listener and 1 the presenter. These ids must match the ones
 * ItemBindingImpl.setVariable accepts.
 *
 * While the list has no data, an empty view (EmptyViewInfo) can stand as one extra row after the
 * data rows. There are no header rows, so adapter positions equal indexes in items.
 */
public abstract class BindingRecyclerAdapter<T extends Item> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View type of the empty-view row. Data rows use their positive layout id.
     */
    public static final int EMPTY_VIEW_TYPE = -2;

    public List<T> items = new ArrayList<>();

    public ItemPresenter<? extends Item> itemPresenter;

    public ClickListener<? super T> clickListener;

    public LongClickListener<? super T> longClickListener;

    /**
     * Rows above the data rows. This adapter draws none, so callers that add it to an index in
     * items get the same adapter position.
     */
    public final int headerCount = 0;

    /**
     * 1 while the empty view is shown as a row, else 0.
     */
    public int emptyViewCount = 0;
    public EmptyViewInfo emptyView;

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull List<Object> payloads) {
        // A non-empty payload list rebinds only the Item payloads. Listeners and presenter keep
        // their earlier values.
        if (payloads != null && payloads.size() > 0 && holder instanceof BindingViewHolder) {
            for (Object event : payloads) {
                if (event instanceof Item) {
                    ((BindingViewHolder) holder).binding.setVariable(4, event);
                }
            }
        } else {
            // With no payloads, or a holder of another type, a full bind runs.
            onBindViewHolder(holder, position);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int resViewType) {
        if (resViewType == EMPTY_VIEW_TYPE && emptyView != null) {
            // The one empty view is reused; a holder built earlier may still hold it.
            if (emptyView.getParent() instanceof ViewGroup) {
                ((ViewGroup) emptyView.getParent()).removeView(emptyView);
            }
            return new RecyclerView.ViewHolder(emptyView) {
            };
        }
        // The view type is the layout resource of the item.
        if (resViewType > 0) {
            return new BindingViewHolder(LayoutInflater.from(parent.getContext()).inflate(resViewType, parent, false));
        }

        // A view type of zero or below, including the -1 given for a null item, gets a blank row.
        return new RecyclerView.ViewHolder(new View(parent.getContext())) {
        };
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof BindingViewHolder) {
            Item item = getItem(position);

            BindingViewHolder bindingViewHolder = (BindingViewHolder) holder;
            bindingViewHolder.binding.setVariable(4, item);
            // Null listeners are skipped, so a recycled holder keeps whatever was bound before.
            if (clickListener != null) {
                bindingViewHolder.binding.setVariable(3, clickListener);
            }
            if (longClickListener != null) {
                bindingViewHolder.binding.setVariable(2, longClickListener);
            }
            if (itemPresenter != null) {
                bindingViewHolder.binding.setVariable(1, itemPresenter);
            }
            bindingViewHolder.binding.executePendingBindings();
        }
    }

    /**
     * The item at this position, or null for a position outside the data rows (the empty view).
     */
    public T getItem(int position) {
        if (position >= 0 && position < items.size()) {
            return items.get(position);
        }
        return null;
    }

    @Override
    public int getItemCount() {
        return items.size() + emptyViewCount;
    }

    /**
     * Number of data rows, without the empty view.
     */
    public int getDataCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        if (emptyViewCount > 0 && position == items.size()) {
            return EMPTY_VIEW_TYPE;
        }
        Item item = getItem(position);
        // A null item maps to -1, which onCreateViewHolder shows as a blank row.
        return item != null ? item.getItemType() : -1;
    }

    /**
     * True for the view type of a data row (a layout id), false for the empty view and for rows
     * without an item.
     */
    public boolean supportsType(int viewType) {
        return viewType > 0;
    }

    public void add(T item, boolean notify) {
        items.add(item);
        if (notify) {
            notifyItemInserted(items.size() - 1);
        }
    }

    public void addFirst(T item, boolean notify) {
        items.add(0, item);
        if (notify) {
            notifyItemInserted(0);
        }
    }

    public void remove(T item) {
        remove(item, true);
    }

    /**
     * An item that is not in the list is ignored.
     */
    public void remove(T item, boolean notify) {
        int index = items.indexOf(item);
        if (index >= 0) {
            items.remove(index);
            if (notify) {
                notifyItemRemoved(index);
            }
        }
    }

    public void clear(boolean notify) {
        items.clear();
        if (notify) {
            notifyDataSetChanged();
        }
    }

    /**
     * Moves the row at fromPosition to toPosition, as a drag does step by step.
     */
    public void move(int fromPosition, int toPosition) {
        if (fromPosition < 0 || fromPosition >= items.size() || toPosition < 0 || toPosition >= items.size()) {
            return;
        }
        items.add(toPosition, items.remove(fromPosition));
        notifyItemMoved(fromPosition, toPosition);
    }

    /**
     * Rebinds the item at this index in items. The item goes as the payload, so only the item
     * variable is bound again (see onBindViewHolder with payloads).
     */
    public void refreshItem(int index) {
        if (index >= 0 && index < items.size()) {
            notifyItemChanged(index, items.get(index));
        }
    }

    /**
     * Shows the empty view as a row after the data rows; nothing happens while it is shown.
     */
    public void showEmptyView(EmptyViewInfo info) {
        if (emptyViewCount == 0 && info != null) {
            emptyView = info;
            emptyViewCount = 1;
            notifyItemInserted(items.size());
        }
    }

    public void hideEmptyView(EmptyViewInfo info) {
        if (emptyViewCount > 0) {
            emptyViewCount = 0;
            notifyItemRemoved(items.size());
        }
    }

    /**
     * Called once the last page has arrived. The load-more footer is the SmartRefreshLayout's
     * (closed by finishLoadMoreWithNoMoreData and setEnableLoadMore(false)); this adapter draws
     * no footer row of its own, so there is no row to remove.
     */
    public void hideLoadMore() {
    }
}
