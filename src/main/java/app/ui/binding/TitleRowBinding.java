/*
 * Base binding that keeps the header and body rows from the inflated layout and declares a title
 * variable with an abstract setter, so a subclass must store the string and schedule the rebind
 * that copies it into the views.
 */
package app.ui.binding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.databinding.ViewDataBinding;

import com.solnorio.android.tabbar.TitleToolbar;

public abstract class TitleRowBinding extends ViewDataBinding {

    // region field and constructor

    public final LinearLayout headerRow;

    public final LinearLayout bodyRow;

    public TitleRowBinding(Object bindingComponent, View root, int localFieldCount, LinearLayout headerRow, LinearLayout bodyRow, TitleToolbar titleToolbar) {
        super(bindingComponent, root, localFieldCount);
        this.headerRow = headerRow;
        this.bodyRow = bodyRow;
    }

    // endregion

    // region abstract property

    public String title;

    public abstract void setTitle(String title);

    // endregion
}
