package weldefen.android.sdk.google;

import android.app.Activity;
import android.os.Bundle;

import com.android.billingclient.PlayBilling;

import weldefen.android.sdk.pay.HPayInfo;

/** Buys the product of the "payInfo" extra through Google Play billing, then closes. */
public class GooglePayActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without the extra, payInfo is null and the next line throws.
		HPayInfo payInfo = (HPayInfo) getIntent().getSerializableExtra("payInfo");
		boolean paid = PlayBilling.purchase(this, payInfo.getProductId());
		// The caller sees RESULT_OK only for a paid purchase. Anything else gives RESULT_CANCELED.
		setResult(paid ? RESULT_OK : RESULT_CANCELED);
		finish();
	}
}
