/*
 * Weldefen.pay calls onPayBegin on a new worker thread, not the main thread. The other three
 * methods report success with both order ids, an error, or a cancel.
 */
package weldefen.android.sdk;

import android.app.Activity;

import weldefen.android.sdk.pay.HPayInfo;

public interface WeldefenCallback {

	interface PayCallback {

		void onPayBegin(HPayInfo payInfo, Activity activity, boolean finishAfterPay);

		void onSuccess(String carrierOrderId, String clientOrderId);

		void onError(Exception exception);

		void onCancle();
	}
}
