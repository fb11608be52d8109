package weldefen.android.sdk;

import android.app.Activity;

import weldefen.android.sdk.pay.HPayInfo;

public class Weldefen {

	/** Begins a pay on a new worker thread, since a channel may post over the network there. */
	public static void pay(final Activity activity, final HPayInfo payInfo,
			final WeldefenCallback.PayCallback callback, final boolean finishAfterPay) {
		// Returns at once. The callback runs off the main thread, so any UI work must be posted
		// from it.
		new Thread(new Runnable() {

			@Override
			public void run() {
				callback.onPayBegin(payInfo, activity, finishAfterPay);
			}
		}).start();
	}
}
