/*
 * Base fragment that forwards loading, progress and keyboard calls to a hosting BaseWeActivity and
 * reads typed values from its arguments bundle. Each forwarding method acts only while the
 * fragment is added to such an activity. createFragment builds an instance by reflection and
 * attaches the given arguments bundle.
 */
package com.solnorio.android.support.library;

import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;

import com.solnorio.android.lifecycle.BaseWeLifecycleFragment;

public abstract class BaseWeFragment extends BaseWeLifecycleFragment {

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        super.onCreateOptionsMenu(menu, menuInflater);
    }

    /**
     * Activity 相关
     */

    public void hideActivityProgress() {
        // The instanceof test is false for a null activity, so every forwarding method is a no-op
        // for a detached fragment or one hosted by another activity type.
        if (getActivity() instanceof BaseWeActivity && isAdded()) {
            ((BaseWeActivity) getActivity()).hideProgress();
        }
    }

    public void hideActivitySoftInput() {
        if (getActivity() instanceof BaseWeActivity && isAdded()) {
            ((BaseWeActivity) getActivity()).hideSoftInput();
        }
    }

    public void showActivityLoading() {
        if (getActivity() instanceof BaseWeActivity && isAdded()) {
            ((BaseWeActivity) getActivity()).showLoadingIfAlive();
        }
    }

    /**
     * Returns null when there are no arguments or the key is absent. The cast is unchecked, so a
     * value of another type only fails where the caller uses it as T.
     */
    public <T> T getSerializableArg(String key) {
        Bundle bundle = getArguments();
        if (null != bundle && bundle.containsKey(key)) {
            return (T) bundle.getSerializable(key);
        }
        return null;
    }


    /**
     * Requires an accessible no-argument constructor. If instantiation fails with
     * InstantiationException or IllegalAccessException, the stack trace is printed and null is
     * returned, so callers must check the result.
     */
    public static <T extends BaseWeFragment> T createFragment(Class<T> clazz, Bundle bundle) {
        T fragment = null;
        try {
            fragment = clazz.newInstance();
            fragment.setArguments(bundle);
        } catch (java.lang.InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return fragment;
    }

    /**
     * Follows the same rules as the activity's getExtra: exact wrapper classes, false or -1 for
     * absent booleans and numbers, and null for a missing or empty string or on any exception.
     * Parcelable types are matched by checking that clazz implements Parcelable, so any concrete
     * Parcelable class is read with getParcelable.
     */
    public <T> T getArgument(Class<T> clazz, String key) {
        Bundle bundle = getArguments();
        if (null != bundle) {
            try {
                if (clazz.isAssignableFrom(Boolean.class)) {
                    return (T) Boolean.valueOf(bundle.getBoolean(key, false));
                } else if (clazz.isAssignableFrom(Integer.class)) {
                    return (T) Integer.valueOf(bundle.getInt(key, -1));
                } else if (clazz.isAssignableFrom(Long.class)) {
                    return (T) Long.valueOf(bundle.getLong(key, -1L));
                } else if (clazz.isAssignableFrom(Float.class)) {
                    return (T) Float.valueOf(bundle.getFloat(key, -1f));
                } else if (clazz.isAssignableFrom(Double.class)) {
                    return (T) Double.valueOf(bundle.getDouble(key, -1d));
                } else if (clazz.isAssignableFrom(String.class)) {
                    if (!TextUtils.isEmpty(bundle.getString(key))) {
                        return (T) String.valueOf(bundle.getString(key));
                    } else {
                        return null;
                    }
                } else if (Parcelable.class.isAssignableFrom(clazz)) {
                    return bundle.getParcelable(key);
                } else {
                    return (T) bundle.getSerializable(key);
                }
            } catch (Exception e) {
                return null;
            }
        } else {
            return null;
        }
    }

    public void showActivityDelayedProgress(long delayedTime) {
        if (getActivity() instanceof BaseWeActivity && isAdded()) {
            ((BaseWeActivity) getActivity()).showDelayedProgressIfAlive(delayedTime);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

}
