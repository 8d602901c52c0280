// Stand-in for the ad service's listener (not rebuilt): the callbacks the app implements.
package co.com.fentator.commons.adds;

import android.app.Activity;

public interface AdsStatusListener {

	void onVideoRewarded();

	void onVideoCancelled();

	void onVideoLoadSuccess(Activity activity, String adsName, Ads ads);

	void onInterstitialCreationSuccess(Activity activity, String interstitialName, Ads ads);
}
