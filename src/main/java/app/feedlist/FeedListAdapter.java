/*
 * Shows BaseItem rows in a RecyclerView through the binding adapter base class, using layout ids
 * as view types. Two layouts get their own holders here, and every other type falls back to the
 * base class. Binding is done only for types that supportsType accepts.
 */
package app.feedlist;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.solnorio.android.galreto.R;

import androidx.fragment.app.FragmentManager;

import app.binding.recycler.items.BindingRecyclerAdapter;
import app.binding.recycler.items.BindingViewHolder;
import app.binding.recycler.items.ClickListener;
import app.feed.item.BaseItem;
import app.feed.item.ReadFeedItem;

public class FeedListAdapter extends BindingRecyclerAdapter<BaseItem> {

    public class HeaderViewHolder extends BindingViewHolder {

        public HeaderViewHolder(View view) {
            super(view);
        }
    }

    public FeedListAdapter(FragmentManager owner) {}

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        // For a supported type, R.layout.dt gets a HeaderViewHolder and R.layout.du a plain
        // BindingViewHolder, each inflated without being attached to parent. Any other type,
        // supported or not, goes to super.
        return supportsType(viewType) ? viewType == R.layout.dt ?
                new HeaderViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.dt, parent, false)) :
                viewType == R.layout.du ?
                        new BindingViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.du, parent, false)) :
                        super.onCreateViewHolder(parent, viewType) : super.onCreateViewHolder(parent, viewType);
    }

    public void setClickListener(final ClickListener<BaseItem> clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Rows whose type supportsType rejects are left unbound. Supported rows must hold a
        // ReadFeedItem, or the cast throws.
        if (supportsType(getItemViewType(position))) {
            ReadFeedItem item = (ReadFeedItem) getItem(position);
            super.onBindViewHolder(holder, position);
        }
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {}
}
