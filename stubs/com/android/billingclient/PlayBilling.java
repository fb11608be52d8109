package com.android.billingclient;

import android.app.Activity;

/**
 * Stand-in for Google Play billing, which can't be had here. It answers every purchase unpaid;
 * only a test's own call to setPaid changes that.
 */
public class PlayBilling {

	private static volatile boolean paid;

	public static boolean purchase(Activity activity, String productId) {
		return paid;
	}

	public static void setPaid(boolean paid) {
		PlayBilling.paid = paid;
	}
}
