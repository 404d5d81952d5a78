/*
 * Stand-in for com.thegrizzlylabs.sardineandroid.model.Allprop (sardine-android, not served): the
 * <D:allprop/> element of a PROPFIND request body. OkHttpSardine writes it when a Propfind holds one.
 */
package com.thegrizzlylabs.sardineandroid.model;

public class Allprop {
}
