/*
 * Resolves a view to its data binding class for the single layout data_binding_variable_id, and
 * maps that layout's tag string back to its id. getDataBinder looks the layout up in
 * LAYOUT_INDEXES. It then checks the root view's tag against the same string held in LayoutTagMap
 * before building DataBindingVariableBinding. Layouts it does not own yield null from
 * getDataBinder or 0 from getLayoutId, and collectDependencies names one further mapper.
 */
package com.lorrivex.sunflower.uniqueadapter.library;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.ViewDataBinding;

import com.solnorio.android.galreto.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import adapterbinding.DataBindingVariableBinding;

public class DataBinderMapperImpl extends DataBinderMapper {
    // Maps layout resource ids to the index used when creating bindings.
    public static final SparseIntArray LAYOUT_INDEXES = new SparseIntArray(1);

    static {
        // Index 1 must match the check in getDataBinder; 0 is left unused because SparseIntArray.get returns 0
        // for a missing key.
        LAYOUT_INDEXES.put(R.layout.data_binding_variable_id, 1);
    }

    @Override
    public final List<DataBinderMapper> collectDependencies() {
        ArrayList<DataBinderMapper> arrayList = new ArrayList<DataBinderMapper>(1);
        arrayList.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
        return arrayList;
    }

    @Override
    public final ViewDataBinding getDataBinder(View view, int layoutId) {
        int index = LAYOUT_INDEXES.get(layoutId);
        // Entered when the layout is unknown (index 0) or the view has a tag; an owned layout with
        // no tag falls to the throw below. For example, an unknown id returns null whatever its
        // tag.
        if (index <= 0 || view.getTag() != null) {
            if (index != 1) {
                return null;
            }
            if ("layout/data_binding_variable_id_0".equals(view.getTag())) {
                return new DataBindingVariableBinding(view);
            }
            throw new IllegalArgumentException("The tag for data_binding_variable_id is invalid. Received: " + view.getTag());
        }
        throw new RuntimeException("view must have a tag");
    }

    @Override
    public final ViewDataBinding getDataBinder(View[] views, int layoutId) {
        // This form never builds a binding. An empty array, an unknown layout or a tagged first
        // view give null, and the length test comes first so views[0] is never read from an empty
        // array.
        if (views.length == 0 || LAYOUT_INDEXES.get(layoutId) <= 0 || views[0].getTag() != null) {
            return null;
        }
        throw new RuntimeException("view must have a tag");
    }

    @Override
    public final int getLayoutId(String tag) {
        if (tag == null) {
            return 0;
        }
        // First use of LayoutTagMap runs its static block, so the map is filled before this
        // lookup.
        Integer id = LayoutTagMap.tagMap.get(tag);
        if (id != null) {
            return id.intValue();
        }
        return 0;
    }

    public static final class LayoutTagMap {
        public static final HashMap<String, Integer> tagMap = new HashMap<String, Integer>(1);

        static {
            tagMap.put("layout/data_binding_variable_id_0", R.layout.data_binding_variable_id);
        }
    }
}
