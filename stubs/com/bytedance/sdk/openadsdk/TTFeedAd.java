// Stand-in for the ad SDK's TTFeedAd, not the SDK itself: only what this library calls (see README).
package com.bytedance.sdk.openadsdk;

import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public class TTFeedAd {
    private final String title;
    private final String description;
    private final TTImage icon;
    private final List<TTImage> imageList;

    TTFeedAd(String title, String description, TTImage icon, List<TTImage> imageList) {
        this.title = title;
        this.description = description;
        this.icon = icon;
        this.imageList = imageList;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public TTImage getIcon() {
        return icon;
    }

    public List<TTImage> getImageList() {
        return imageList;
    }

    /** A tap on clickView counts as a click on this ad. */
    public void registerViewForInteraction(ViewGroup container, View clickView, AdInteractionListener listener) {
        // Never calls onAdShow, unlike the SDK, which reports display.
        clickView.setOnClickListener(view -> listener.onAdClicked(view, this));
    }

    public interface AdInteractionListener {
        void onAdClicked(View view, TTFeedAd ad);

        void onAdCreativeClick(View view, TTFeedAd ad);

        void onAdShow(TTFeedAd ad);
    }
}
