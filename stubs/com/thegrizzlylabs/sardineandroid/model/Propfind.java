/*
 * Stand-in for com.thegrizzlylabs.sardineandroid.model.Propfind (sardine-android, not served): the
 * body of a PROPFIND request. Only the allprop form is supported, the one the app sends.
 */
package com.thegrizzlylabs.sardineandroid.model;

/**
 * Holds no prop or propname, unlike the library's Propfind.
 */
public class Propfind {

    private Allprop allprop;

    public Allprop getAllprop() {
        return allprop;
    }

    public void setAllprop(Allprop allprop) {
        this.allprop = allprop;
    }
}
