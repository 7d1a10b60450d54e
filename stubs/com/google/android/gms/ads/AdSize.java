// Stand-in for the Google Mobile Ads banner size, which is not served here.
package com.google.android.gms.ads;

public final class AdSize {

	public static final AdSize BANNER = new AdSize();
}
