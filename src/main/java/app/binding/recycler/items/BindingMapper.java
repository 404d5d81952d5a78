/*
 * Resolves data-binding layouts to binding classes. getLayoutId turns a root view's tag string
 * into a layout id through LayoutTags. getDataBinder maps that layout id through layoutIds to a
 * local index, checks the view's tag and builds an ItemBindingImpl. Both tables hold a single
 * entry, so getLayoutId returns 0 for any other tag and getDataBinder returns null for any other
 * layout id.
 */
package app.binding.recycler.items;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import app.binding.recycler.items.layout.ItemBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Maps layout tags and layout ids to bindings. Only the layout
 * LayoutIds.data_binding_variable_id is known here.
 */
public class BindingMapper extends DataBinderMapper {

    /**
     * Local index for the one known layout, which the switch in getDataBinder uses; it must stay
     * above 0.
     */
    private static final int LAYOUT_DATABINDINGVARIABLEID0 = 1;

    public static final SparseIntArray layoutIds = new SparseIntArray(1);

    static {
        layoutIds.put(LayoutIds.data_binding_variable_id, LAYOUT_DATABINDINGVARIABLEID0);
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
        // SparseIntArray.get returns 0 for an unknown key, so an unknown layout id skips the block
        // and ends in null.
        int localizedLayoutId = layoutIds.get(layoutId);
        if (localizedLayoutId > 0) {
            final Object tag = view.getTag();
            // A binding layout's root carries a "layout/..._0" tag, so a tagless view cannot be
            // matched.
            if (tag == null) {
                throw new RuntimeException("view must have a tag");
            }
            switch (localizedLayoutId) {
                case LAYOUT_DATABINDINGVARIABLEID0:
                    // The tag must be the same string that LayoutTags maps to this layout id; any
                    // other tag throws instead of returning null.
                    if ("layout/data_binding_variable_id_0".equals(tag)) {
                        return new ItemBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for data_binding_variable_id is invalid. " + "Received: " + tag);
            }
        }
        return null;
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views, int layoutId) {
        // A null or empty array returns null before any lookup.
        if (views == null || views.length == 0) {
            return null;
        }
        int localizedLayoutId = layoutIds.get(layoutId);
        if (localizedLayoutId > 0) {
            // Only the first view's tag is checked, and only for a known layout id.
            final Object tag = views[0].getTag();
            if (tag == null) {
                throw new RuntimeException("view must have a tag");
            }
        }
        return null;
    }

    @Override
    public int getLayoutId(String tag) {
        if (tag == null) {
            return 0;
        }
        // For example, "layout/data_binding_variable_id_0" gives
        // LayoutIds.data_binding_variable_id, and an unknown tag gives 0.
        final Integer tmpVal = LayoutTags.layoutTags.get(tag);
        return tmpVal == null ? 0 : tmpVal.intValue();
    }

    @Override
    public List<DataBinderMapper> collectDependencies() {
        ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
        // The library's base-adapters mapper is the only dependency listed.
        result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
        return result;
    }

    public static class LayoutTags {

        public static final HashMap<String, Integer> layoutTags = new HashMap<String, Integer>(1);

        static {
            layoutTags.put("layout/data_binding_variable_id_0", LayoutIds.data_binding_variable_id);
        }
    }
}
