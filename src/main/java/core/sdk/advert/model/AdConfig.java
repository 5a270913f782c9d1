/*
 * Wraps one story's ad slots and shows them as FeedAdCard views. The info stream goes in a
 * container the page gives, in one card reused across calls; the interstitial gets a fresh card
 * inside a dialog made for each call. Every card reports through a CardListener, which passes
 * layout changes, exposure and errors to the page's Callback together with an AdResult for the
 * slot. The first show ties the object to the page's lifecycle, so a destroy there calls destroy
 * here. After destroy, every show fails at once with a NO_AD error.
 */
package core.sdk.advert.model;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import com.dravavio.ad.FeedAdCard;

import app.api.ApiError;
import app.api.UserFeatures;

/**
 * A story's chat ads as the server configures them: the priority of its ads over the story's own
 * pictures, how the info stream loads (2: with the dialogue rounds), whether it has an info
 * stream and an interstitial, and where the interstitial goes. It shows them and lets go of them
 * on destroy, or when the page they show in is destroyed.
 */
public class AdConfig {

    public interface Callback {
        /** The ad changed the page's layout (shown, sized or closed). */
        void updateStyle();

        void adError(AdResult adResult, ApiError error);

        /** An ad was seen: its refresh strategy and link. */
        void updateAdInfo(AdResult adResult);
    }

    /**
     * Derived from the slots in the constructor; they are public, and later changes to them do not
     * touch ads.
     */
    public boolean hasInfoStream;
    public boolean hasInterstitial;
    public String interstitialPosition;

    private final String storyName;
    private final UserFeatures.StoryAds ads;
    private FeedAdCard infoStream;
    private FeedAdCard interstitial;
    private Dialog interstitialDialog;
    private boolean watching;
    private boolean destroyed;

    /**
     * ads must be non-null, since the flags are read from it here; interstitialPosition is null
     * when there is no interstitial slot.
     */
    public AdConfig(String storyName, UserFeatures.StoryAds ads) {
        this.storyName = storyName;
        this.ads = ads;
        hasInfoStream = ads.getInfoStream() != null;
        hasInterstitial = ads.getInterstitial() != null;
        interstitialPosition = hasInterstitial ? ads.getInterstitial().getAt() : null;
    }

    public int getPriority() {
        return ads.getPriority();
    }

    public int getLoadType() {
        return ads.getLoadType();
    }

    public String getConfigId() {
        return ads.getConfigId();
    }

    /**
     * Shows the info stream in container, in place of the ad it held. noticePosition, when given, is the
     * notice position the dialogue asks for instead of the story's own; params (optional) place
     * the card. screenChatBox is the chat area under the container; the card takes the
     * container's width and its own height, so it needs nothing from it.
     */
    public void showInfoStream(Activity activity, ViewGroup.LayoutParams params, String noticePosition, ViewGroup container,
                               ViewGroup screenChatBox, final Callback callback) {
        if (destroyed || !hasInfoStream) {
            callback.adError(null, new ApiError("no info stream", "NO_AD", "AdConfig", null));
            return;
        }
        watch(activity);
        UserFeatures.Slot slot = ads.getInfoStream();
        // Each show gets its own AdResult, with no url until the card reports an exposure.
        final AdResult result = new AdResult(slot.getStrategy(), slot.getRefreshMillis(), null);
        // The info-stream card is made once and reused by later shows until destroy drops it.
        if (infoStream == null) {
            infoStream = new FeedAdCard(activity);
        }
        // An empty noticePosition counts as none, so the slot's own position is used.
        String position = noticePosition == null || noticePosition.isEmpty() ? slot.getPosition() : noticePosition;
        infoStream.show(slot, position, storyName, getConfigId(), container, params, new CardListener(result, callback) {
            @Override
            public void onClosed() {
                callback.updateStyle();
            }
        });
    }

    /**
     * Shows the interstitial in a dialog over the page once it has an ad; onClose (optional) is
     * told when the dialog closes.
     */
    public void showInterstitial(Activity activity, final DialogInterface.OnDismissListener onClose, final Callback callback) {
        if (destroyed || !hasInterstitial) {
            callback.adError(null, new ApiError("no interstitial", "NO_AD", "AdConfig", null));
            return;
        }
        watch(activity);
        UserFeatures.Slot slot = ads.getInterstitial();
        final AdResult result = new AdResult(slot.getStrategy(), slot.getRefreshMillis(), null);
        // Any earlier interstitial card and dialog are let go first, so at most one of each
        // exists. Dismissing a dialog that was showing also runs its dismiss listener, and so the
        // earlier onClose.
        dropInterstitial();
        final FeedAdCard card = new FeedAdCard(activity);
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        FrameLayout frame = new FrameLayout(activity);
        FrameLayout holder = new FrameLayout(activity);
        // The card goes in holder at full width and its own height; the close label, added later,
        // is drawn over it at the top end.
        frame.addView(holder, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        TextView close = new TextView(activity);
        close.setText("关闭");
        close.setTextColor(Color.WHITE);
        close.setBackgroundColor(Color.parseColor("#99000000"));
        // This is 8 dp in pixels: at density 3 it is 24, giving 24 px of padding at the sides and
        // 12 px at top and bottom.
        int pad = (int) (8 * activity.getResources().getDisplayMetrics().density);
        close.setPadding(pad, pad / 2, pad, pad / 2);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        frame.addView(close, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.TOP | Gravity.END));
        dialog.setContentView(frame);
        // Every way the dialog closes (the label, the card's own close or dropInterstitial)
        // destroys the card and then tells onClose.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                card.destroy();
                if (onClose != null) {
                    onClose.onDismiss(d);
                }
            }
        });
        // Card and dialog are stored together, so dropInterstitial can take a non-null card to
        // mean a dialog is there too.
        interstitialDialog = dialog;
        interstitial = card;
        card.show(slot, slot.getPosition(), storyName, getConfigId(), holder, null, new CardListener(result, callback) {
            @Override
            public void onPlaced() {
                // The dialog opens only once the card has an ad, and not for a page that is
                // finishing or after destroy.
                if (!activity.isFinishing() && !destroyed) {
                    dialog.show();
                }
            }

            @Override
            public void onClosed() {
                // Dismissing runs the dismiss listener above, which destroys the card.
                dialog.dismiss();
            }
        });
    }

    /**
     * Hands a card's size, exposure and errors to the callback with the slot's result.
     */
    private abstract static class CardListener implements FeedAdCard.Listener {
        private final AdResult result;
        private final Callback callback;

        CardListener(AdResult result, Callback callback) {
            this.result = result;
            this.callback = callback;
        }

        /**
         * Subclasses override onPlaced and onClosed as their slot needs; by default, placing does
         * nothing.
         */
        @Override
        public void onPlaced() {
        }

        @Override
        public void onRendered() {
            callback.updateStyle();
        }

        @Override
        public void onExposed(String url) {
            // One result object is shared by every event of a show, so each exposure overwrites
            // url and the page sees the latest link.
            result.url = url;
            callback.updateAdInfo(result);
        }

        @Override
        public void onError(ApiError error) {
            callback.adError(result, error);
        }
    }

    private void watch(Activity activity) {
        // Only the first activity given is watched: once watching is set, later calls add no
        // observer, even with another activity. Activities that are not LifecycleOwners are never
        // watched and are only let go by an explicit destroy.
        if (watching || !(activity instanceof LifecycleOwner)) {
            return;
        }
        watching = true;
        ((LifecycleOwner) activity).getLifecycle().addObserver(new LifecycleEventObserver() {
            @Override
            public void onStateChanged(@NonNull LifecycleOwner source, @NonNull Lifecycle.Event event) {
                if (event == Lifecycle.Event.ON_DESTROY) {
                    // The observer removes itself before destroy, so it acts once.
                    source.getLifecycle().removeObserver(this);
                    destroy();
                }
            }
        });
    }

    public void destroy() {
        // destroyed is never reset, so this object shows no ad again.
        destroyed = true;
        if (infoStream != null) {
            infoStream.destroy();
            infoStream = null;
        }
        dropInterstitial();
    }

    /**
     * Destroys the card before dismissing its dialog; both fields are cleared so the next show or
     * destroy finds nothing to drop.
     */
    private void dropInterstitial() {
        if (interstitial != null) {
            interstitial.destroy();
            interstitialDialog.dismiss();
            interstitial = null;
            interstitialDialog = null;
        }
    }
}
