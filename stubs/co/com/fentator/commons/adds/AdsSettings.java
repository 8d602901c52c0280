// Stand-in for the ad service's settings (an ad service is not rebuilt). It answers unpaid: paid
// options stay off unless a test's own call turns them on.
package co.com.fentator.commons.adds;

public class AdsSettings {

	private boolean paidOptionsEnabled;

	public boolean isPaidOptionsEnabled() {
		return paidOptionsEnabled;
	}

	public void setPaidOptionsEnabled(boolean paidOptionsEnabled) {
		this.paidOptionsEnabled = paidOptionsEnabled;
	}
}
