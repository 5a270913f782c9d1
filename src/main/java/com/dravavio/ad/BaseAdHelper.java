/*
 * Adds one lifecycle observer at construction and maps the create, resume, pause and destroy
 * events to the four abstract methods; start, stop and any other events are ignored.
 */
package com.dravavio.ad;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

/**
 * An ad helper that lives as long as its page: onCreate, onResume, onPause and onDestroy follow
 * the page's lifecycle, and it lets go of the page when the page is destroyed.
 */
public abstract class BaseAdHelper {

    /**
     * Build it on the main thread. An observer added late is brought up to the owner's current
     * state, so onCreate and onResume can run inside this constructor, before a subclass's own
     * field initialisers have run.
     */
    public BaseAdHelper(LifecycleOwner lifecycleOwner) {
        lifecycleOwner.getLifecycle().addObserver(new LifecycleEventObserver() {
            @Override
            public void onStateChanged(@NonNull LifecycleOwner source, @NonNull Lifecycle.Event event) {
                switch (event) {
                    case ON_CREATE:
                        onCreate();
                        break;
                    case ON_RESUME:
                        onResume();
                        break;
                    case ON_PAUSE:
                        onPause();
                        break;
                    case ON_DESTROY:
                        // The observer removes itself before calling onDestroy, so the lifecycle
                        // stops holding this helper and the page it captured.
                        source.getLifecycle().removeObserver(this);
                        onDestroy();
                        break;
                    default:
                        break;
                }
            }
        });
    }

    public abstract void onCreate();

    public abstract void onResume();

    public abstract void onPause();

    public abstract void onDestroy();
}
