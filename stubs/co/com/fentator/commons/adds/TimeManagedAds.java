// Stand-in for the ad service (not rebuilt): it shows no ads and gives no reward. Only the free
// build's paths call it.
package co.com.fentator.commons.adds;

import android.content.Context;

public class TimeManagedAds {

	private static final AdsSettings settings = new AdsSettings();

	public static void initAdds(Context context) {
	}

	public static void setEnableAdsRewards(boolean enabled) {
	}

	public static void allowShowingInterstitial() {
	}

	public static AdsSettings getAdsSettings() {
		return settings;
	}
}
