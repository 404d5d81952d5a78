package app.binding.recycler.items;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * Binds items through data-binding variable ids: 4 is the item, 3 the click listener, 2 the
 * long-click listener and 1 the presenter. These ids must match the ones
 * ItemBindingImpl.setVariable accepts.
 */
public abstract class BindingRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public ItemPresenter<? extends Item> itemPresenter;

    public ClickListener<? extends Item> clickListener;

    public LongClickListener<? extends Item> longClickListener;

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
        // The view type is the layout resource of the item.
        if (resViewType > 0) {
            return new BindingViewHolder(LayoutInflater.from(parent.getContext()).inflate(resViewType, parent, false));
        }

        // A view type of zero or below, including the -1 given for a null item, yields no holder.
        return null;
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
            bindingViewHolder.binding.ʾ();
        }
    }

    public abstract Item getItem(int position);

    @Override
    public int getItemViewType(int position) {
        Item item = getItem(position);
        // A null item maps to -1, which onCreateViewHolder rejects.
        return item != null ? item.getItemType() : -1;
    }
}
