// Stand-in for a loaded ad of the ad service (not rebuilt).
package co.com.fentator.commons.adds;

public class Ads {
}
