package com.solnorio.android.lifecycle;

import android.os.Bundle;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.LifecycleObserver;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

/**
 * Root of the app's activities. It applies the theme before the window content is created,
 * observes its own lifecycle so that @OnLifecycleEvent methods of subclasses run, and keeps the
 * screen's running requests so they are disposed when the screen is destroyed.
 */
public abstract class BaseWeLifecycleActivity extends AppCompatActivity implements LifecycleObserver {

    public final CompositeDisposable subscriptions = new CompositeDisposable();
    public Toolbar supportToolbar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // setTheme only takes effect before the platform and AppCompat create the window decor.
        applyTheme();
        getLifecycle().addObserver(this);
        super.onCreate(savedInstanceState);
    }

    /**
     * Hook to pick the theme; called before super.onCreate. By default the manifest theme stays.
     */
    public void applyTheme() {
    }

    /**
     * Makes the toolbar the action bar. Its own title is switched off: screens show their title in
     * the TitleToolbar's centred text instead.
     */
    public void setupToolbar(Toolbar toolbar) {
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(false);
        }
    }

    /**
     * The tabs make their own toolbar the action bar from onCreateOptionsMenu. Setting the same
     * toolbar again would rebuild the menu and call them again, endlessly, so it is kept as it is.
     */
    @Override
    public void setSupportActionBar(Toolbar toolbar) {
        if (toolbar != null && toolbar == supportToolbar) {
            return;
        }
        supportToolbar = toolbar;
        super.setSupportActionBar(toolbar);
    }

    /**
     * Keeps a running request; it is disposed in onDestroy, so its callbacks never reach a
     * destroyed screen.
     */
    public void addSubscription(Disposable disposable) {
        if (disposable != null) {
            subscriptions.add(disposable);
        }
    }

    @Override
    public void onDestroy() {
        subscriptions.dispose();
        super.onDestroy();
    }
}
