/*
 * Holds the Listener interface for the app's own feed ad cards. The private constructor keeps it
 * from being instantiated.
 */
package lib.sdk.ads.feed;

import android.view.View;

/**
 * Callbacks of the app's own feed ads.
 */
public final class AdCallbacks {

    private AdCallbacks() {
    }

    /**
     * What an own feed ad card reports: its rendered size, its exposure and clicks.
     */
    public interface Listener {

        void onRenderSuccess(View view, int width, int height);

        void onADExposure();

        void onADClicked();
    }
}
