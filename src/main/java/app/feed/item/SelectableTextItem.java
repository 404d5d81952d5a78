/*
 * Data for one selectable feed row: a text plus two ObservableBoolean flags that a bound layout
 * can observe, so flipping a flag updates the row without building a new item.
 */
package app.feed.item;

import androidx.databinding.ObservableBoolean;

import com.solnorio.android.galreto.R;

/**
 * 文字 row that can be selected and highlighted, shown by SelectItemBinding: highlighted marks the
 * name and icon, selected shows the status text. Both flags start false.
 */
public class SelectableTextItem extends BaseItem {
    public String text;
    public ObservableBoolean selected = new ObservableBoolean();
    public ObservableBoolean highlighted = new ObservableBoolean();

    public SelectableTextItem(String text) {
        this.text = text;
    }

    @Override
    public int getItemType() {
        // The item type is a layout resource id.
        return R.layout.dq;
    }
}
