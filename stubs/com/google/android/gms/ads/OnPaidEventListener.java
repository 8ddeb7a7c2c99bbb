// Stand-in for the Google Mobile Ads SDK's OnPaidEventListener (play-services-ads).
package com.google.android.gms.ads;

/**
 * No onPaidEvent method, unlike the SDK's.
 */
public interface OnPaidEventListener {
}
