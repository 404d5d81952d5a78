/*
 * Supplies data-binding lookups from two tables, layoutIds and idMap, which start empty here, and
 * hands real binding work to the mappers returned by collectDependencies. With empty tables, both
 * getDataBinder overloads return null and getLayoutId returns 0 for every input.
 */
package app.binding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.binding.recycler.items.BindingMapper;

public class DataBinderMapperImpl extends DataBinderMapper {

    public static final SparseIntArray layoutIds = new SparseIntArray(0);

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent,
                               View view,
                               int layoutId) {
        // SparseIntArray.get returns 0 for a missing key, so this throws only for an id given a
        // positive entry whose view has no tag. Every other case returns null.
        if (layoutIds.get(layoutId) > 0 && view.getTag() == null) {
            throw new RuntimeException("view must have a tag");
        } else {
            return null;
        }
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent,
                               View[] views,
                               int layoutId) {
        // Only the first view's tag is checked. A null or empty array, or an id with no positive
        // entry, returns null before any view is read.
        if (views == null || views.length == 0 || layoutIds.get(layoutId) <= 0 || views[0].getTag() != null) {
            return null;
        }
        throw new RuntimeException("view must have a tag");
    }

    @Override
    public int getLayoutId(String tag) {
        if (tag == null) {
            return 0;
        }
        Integer tmpVal = IdMapHolder.idMap.get(tag);
        // An unknown tag gives 0, the same result as a null tag.
        return tmpVal != null ? tmpVal : 0;
    }


    @Override
    public List<DataBinderMapper> collectDependencies() {
        // Capacity 2 matches the two mappers added below.
        ArrayList<DataBinderMapper> result = new ArrayList<>(2);
        result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
        result.add(new BindingMapper());
        return result;
    }

    public static class IdMapHolder {
        public static final HashMap<String, Integer> idMap = new HashMap<>(0);
    }
}
