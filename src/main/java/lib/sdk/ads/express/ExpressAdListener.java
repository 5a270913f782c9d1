/*
 * Callbacks for one express feed ad. Show and click pass the ad's view and a type code; a failed
 * render passes a message and a code.
 */
package lib.sdk.ads.express;

import android.view.View;

/**
 * What an express (SDK-rendered) feed ad reports: show, click, render outcome, dislike, dismiss.
 */
public interface ExpressAdListener {

    void onAdShow(View view, int type);

    void onAdClicked(View view, int type);

    void onRenderSuccess(View view, float width, float height);

    void onRenderFail(View view, String msg, int code);

    void onDislike();

    void onAdDismiss();
}
