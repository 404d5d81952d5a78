/*
 * Stand-in for com.github.ittianyu:BottomNavigationViewEx (BottomNavigationViewEx), which the
 * registry does not serve. Like the library it extends material's BottomNavigationView; the members
 * the app calls (setItemHorizontalTranslationEnabled, setOnNavigationItemSelectedListener,
 * setSelectedItemId) are the inherited ones.
 */
package com.ittianyu.bottomnavigationviewex;

import android.content.Context;
import android.util.AttributeSet;

import com.google.android.material.bottomnavigation.BottomNavigationView;

/**
 * Adds none of the library's own helpers, such as enableAnimation or enableShiftingMode.
 */
public class BottomNavigationViewEx extends BottomNavigationView {

    public BottomNavigationViewEx(Context context) {
        super(context);
    }

    public BottomNavigationViewEx(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BottomNavigationViewEx(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
