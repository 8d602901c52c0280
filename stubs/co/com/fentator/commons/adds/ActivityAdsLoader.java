// Stand-in for the ad service's loader (not rebuilt): it loads nothing, so no banner, video or
// interstitial is ever shown and the listener is never told of a reward.
package co.com.fentator.commons.adds;

import android.app.Activity;

public class ActivityAdsLoader {

	public ActivityAdsLoader(Activity activity) {
	}

	public ActivityAdsLoader setBannerInfo(int viewId, String bannerId) {
		return this;
	}

	public ActivityAdsLoader setVideoId(String videoId) {
		return this;
	}

	public ActivityAdsLoader setInterstitialId(String interstitialId) {
		return this;
	}

	public void setAdsStatusListener(AdsStatusListener listener) {
	}

	public void execute() {
	}

	public void checkAndShowBanner() {
	}

	public void checkAndShowInterstitial() {
	}

	public void checkAndShowVideoReward(String videoId) {
	}

	public void onResume(Activity activity) {
	}

	public void onPause(Activity activity) {
	}

	public void onDestroy(Activity activity) {
	}
}
