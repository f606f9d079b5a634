// Stand-in for Google Mobile Ads' AdLoader (play-services-ads, not served here): loadAds hands the
// listener the number of placeholder native ads asked for, one main-thread callback each.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.formats.UnifiedNativeAd;

public class AdLoader {
    private final UnifiedNativeAd.OnUnifiedNativeAdLoadedListener listener;
    private int pending;

    private AdLoader(UnifiedNativeAd.OnUnifiedNativeAdLoadedListener listener) {
        this.listener = listener;
    }

    // False again by the time the last ad of a request reaches the listener.
    public boolean isLoading() {
        return pending > 0;
    }

    public void loadAds(AdRequest request, int maxNumberOfAds) {
        Handler main = new Handler(Looper.getMainLooper());
        for (int i = 0; i < maxNumberOfAds; i++) {
            pending++;
            main.post(new Runnable() {
                @Override
                public void run() {
                    pending--;
                    if (listener != null) listener.onUnifiedNativeAdLoaded(new UnifiedNativeAd());
                }
            });
        }
    }

    public static class Builder {
        private UnifiedNativeAd.OnUnifiedNativeAdLoadedListener listener;

        public Builder(Context context, String adUnitId) {
        }

        public Builder forUnifiedNativeAd(UnifiedNativeAd.OnUnifiedNativeAdLoadedListener listener) {
            this.listener = listener;
            return this;
        }

        public AdLoader build() {
            return new AdLoader(listener);
        }
    }
}
