/*
 * List item whose text is set through its public field, starting null.
 */
package app.feed.item;

import com.solnorio.android.galreto.R;

/**
 * 文字
 */
public class TextItem extends BaseItem {
    public String text;

    @Override
    public int getItemType() {
        return R.layout.dp;
    }
}
