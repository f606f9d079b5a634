// Stand-in for Google Mobile Ads' native ad (play-services-ads, not served here): a plain
// placeholder with no content, which the feed adapters show as an ad row.
package com.google.android.gms.ads.formats;

public class UnifiedNativeAd {
    public interface OnUnifiedNativeAdLoadedListener {
        void onUnifiedNativeAdLoaded(UnifiedNativeAd ad);
    }
}
