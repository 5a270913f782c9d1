/*
 * start keeps the delegate in a static map under a fresh id and puts only that id in the intent.
 * onCreate looks the delegate up, and the activity then forwards create, resume and permission
 * results to it. The entry is removed only when the activity is finishing, so a recreated activity
 * finds it again.
 */
package com.dravavio.tool.utils;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import core.base.tool.util.ActivityUtils;

/**
 * A transparent activity that hands its moments to the delegate it was started with.
 */
public class UtilsTransActivity extends Activity {

    public abstract static class TransActivityDelegate implements Serializable {

        public void onCreated(@NonNull UtilsTransActivity activity, @Nullable Bundle savedInstanceState) {
        }

        public void onResumed(@NonNull UtilsTransActivity activity) {
        }

        public void onRequestPermissionsResult(@NonNull UtilsTransActivity activity, int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        }
    }

    private static final String EXTRA_DELEGATE = "TransActivityDelegate";
    /**
     * Delegates stay here in memory, not in the intent, so they never need to be serialized; a new
     * process starts with this map empty.
     */
    private static final Map<Integer, TransActivityDelegate> DELEGATES = new HashMap<>();
    /**
     * Ids start at 1, so the 0 default read in onCreate never matches a delegate.
     */
    private static final AtomicInteger IDS = new AtomicInteger();

    private TransActivityDelegate delegate;
    private int id;

    public static void start(TransActivityDelegate delegate) {
        if (delegate == null) {
            return;
        }
        int id = IDS.incrementAndGet();
        DELEGATES.put(id, delegate);
        Intent intent = new Intent(ActivityUtils.getContext(), UtilsTransActivity.class);
        intent.putExtra(EXTRA_DELEGATE, id);
        ActivityUtils.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // An intent without the extra reads 0, which finds no delegate.
        id = getIntent().getIntExtra(EXTRA_DELEGATE, 0);
        delegate = DELEGATES.get(id);
        // With no delegate, whether from a missing id or an empty map in a new process, the
        // activity closes at once.
        if (delegate == null) {
            finish();
            return;
        }
        delegate.onCreated(this, savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (delegate != null) {
            delegate.onResumed(this);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (delegate != null) {
            delegate.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A configuration change destroys the activity without finishing it, so the entry stays
        // and the new instance finds it by the same id from the same intent.
        if (isFinishing()) {
            DELEGATES.remove(id);
        }
    }
}
