package com.solnorio.android.lifecycle;

import androidx.fragment.app.Fragment;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

/**
 * Root of the app's fragments: keeps the fragment's running requests and disposes them when the
 * fragment is destroyed.
 */
public abstract class BaseWeLifecycleFragment extends Fragment {

    public final CompositeDisposable subscriptions = new CompositeDisposable();

    /**
     * Keeps a running request; it is disposed in onDestroy, so its callbacks never reach a
     * destroyed fragment.
     */
    public void addSubscription(Disposable disposable) {
        if (disposable != null) {
            subscriptions.add(disposable);
        }
    }

    @Override
    public void onDestroy() {
        // clear, not dispose: a pager may add the same fragment instance again later, and a
        // disposed container would cancel every request added after that at once.
        subscriptions.clear();
        super.onDestroy();
    }
}
