/*
 * Defers loading until the fragment is both prepared, meaning onActivityCreated has run, and
 * marked visible through setUserVisibleHint, whichever comes last. onLazyLoad then runs once
 * unless forced. onRegister and onUnregister are paired by the isRegistered flag: registration
 * follows visibility and resume, and unregistration follows hiding and onStop.
 */
package com.solnorio.android.support.library;

import android.os.Bundle;

import app.common.Logger;

public abstract class WeLazyFragment
        extends BaseWeFragment {

    /**
     * lifecycle
     */

    public boolean isPrepared;
    public boolean isUserVisible;
    public boolean isLazyLoaded;
    /**
     * Guards the pair so that neither onRegister nor onUnregister runs twice in a row.
     */
    public boolean isRegistered = false;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        isUserVisible = isVisibleToUser;

        // The hint can arrive before the fragment is attached, in which case the visibility
        // callbacks are skipped. tryLazyLoad still runs but does nothing until the fragment is
        // prepared.
        if (null != getActivity()) {
            onUserVisible(isVisibleToUser);
        }

        tryLazyLoad(false);
    }

    public void onUserVisible(boolean visible) {

        if (visible) {
            Logger.logDebug("BaseWeFragment", "onUserVisible(true)");
            tryRegister();
        } else {
            // Hiding calls onLazyUnload first and only then unregisters.
            onLazyUnload();
            Logger.logDebug("BaseWeFragment", "tryUnregister()");
            if (isRegistered) {
                isRegistered = false;
                onUnregister();
            }

            Logger.logDebug("BaseWeFragment", "onUserVisible(false)");
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        isPrepared = true;
        tryLazyLoad(false);

    }

    @Override
    public void onResume() {
        super.onResume();

        // Restores the registration dropped in onStop, but only while the fragment is visible and
        // prepared.
        tryRegister();

    }

    @Override
    public void onStop() {
        super.onStop();

        Logger.logDebug("BaseWeFragment", "tryUnregister()");
        if (isRegistered) {
            isRegistered = false;
            onUnregister();
        }
    }

    public final void tryRegister() {
        if (isUserVisible && isPrepared) {
            if (!isRegistered) {
                isRegistered = true;
                onRegister();
            }
        }
    }

    /**
     * Returns true only when onLazyLoad ran. forceLoad reruns it after a previous load. The flag
     * is set afterwards, so a throwing load is retried next time.
     */
    public boolean tryLazyLoad(boolean forceLoad) {
        if (isUserVisible && isPrepared) {
            if (isLazyLoaded && !forceLoad) {
                return false;
            }

            onLazyLoad();
            tryRegister();
            // isLazyLoaded is never reset on hide, so showing the fragment again does not reload
            // unless forceLoad is passed.
            isLazyLoaded = true;
            return true;
        }

        return false;
    }

    public abstract void onLazyLoad();

    public void onRegister() {

    }

    public void onUnregister() {

    }

    /**
     * Called every time the fragment is hidden while attached, whether or not onLazyLoad ever ran.
     */
    public abstract void onLazyUnload();


}
