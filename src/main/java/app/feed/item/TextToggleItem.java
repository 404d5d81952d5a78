/*
 * Toggleable text list item holding its text plus observable selected and expanded flags, both
 * false at construction, for bound views to observe.
 */
package app.feed.item;

import androidx.databinding.ObservableBoolean;

import com.solnorio.android.galreto.R;

/**
 * 文字
 */
public class TextToggleItem extends BaseItem {
    public String text;
    public ObservableBoolean selected = new ObservableBoolean();
    public ObservableBoolean expanded = new ObservableBoolean(false);

    public TextToggleItem(String text) {
        this.text = text;
    }

    @Override
    public int getItemType() {
        return R.layout.dq;
    }
}
