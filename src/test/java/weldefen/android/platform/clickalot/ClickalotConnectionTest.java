/*
 * Checks ClickalotConnection's pay routing under Robolectric against a local CodaServer.
 * MetaData.WechatAppId selects Coda, Google Play, or a PayDailog choice between them. The Coda
 * path must post an init request built from the manifest site, the pay info and the session user,
 * and then open the checkout in ShellForWebview. Results can come from another thread, so the
 * helpers poll the main looper for started activities and dialogs.
 */
package weldefen.android.platform.clickalot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.android.billingclient.PlayBilling;
import com.codapayments.CodaServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import weldefen.android.bean.util.RUtils;
import weldefen.android.sdk.HMetaData;
import weldefen.android.sdk.google.GooglePayActivity;
import weldefen.android.sdk.pay.HPayInfo;
import weldefen.android.sdk.user.HUserInfo;
import weldefen.android.sdk.user.HUserSession;
import weldefen.android.sdk.view.dialog.PayDailog;
import weldefen.android.shell.MetaData;
import weldefen.android.webview.ShellForWebview;

@RunWith(RobolectricTestRunner.class)
public class ClickalotConnectionTest {

	/**
	 * Later asserts look for this price as 10.0 and for this order id.
	 */
	private final HPayInfo payInfo = new HPayInfo("gem100", "100 gems", "9.995", "order-1");
	private CodaServer coda;
	private Activity activity;

	@Before
	public void setUp() throws Exception {
		coda = new CodaServer();
		// codaUrl is static, so each test points it at its own fresh server, which listens on a
		// free port.
		ClickalotConnection.codaUrl = coda.url();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		// The session is a process-wide singleton, and one test clears it, so every test sets
		// "user-7" again.
		HUserSession.instance().setUserInfo(new HUserInfo("user-7"));
	}

	@After
	public void tearDown() {
		coda.stop();
	}

	private ClickalotConnection connect(String mode) throws Exception {
		ClickalotConnection connection = new ClickalotConnection();
		connection.init(activity);
		connection.preLogin();
		// This is set after init because init overwrites WechatAppId from the manifest with "1".
		MetaData.WechatAppId = mode;
		return connection;
	}

	/** The next activity started within the time, from any thread, or null. */
	private Intent started(long millis) throws InterruptedException {
		// Each pass checks the deadline, then polls, then sleeps 20 ms, so 1000 ms gives about 50
		// polls. Idling the main looper runs work posted there, and getNextStartedActivity removes
		// the intent it returns, so every start is seen only once.
		for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; Thread.sleep(20)) {
			shadowOf(Looper.getMainLooper()).idle();
			Intent intent = shadowOf(activity).getNextStartedActivity();
			if (intent != null) {
				return intent;
			}
		}
		return null;
	}

	private Dialog shownDialog() throws InterruptedException {
		// 250 polls of 20 ms wait about 5 seconds.
		for (int i = 0; i < 250; i++, Thread.sleep(20)) {
			shadowOf(Looper.getMainLooper()).idle();
			Dialog dialog = ShadowDialog.getLatestDialog();
			// Checking isShowing skips an earlier, dismissed PayDailog that can still be the
			// latest dialog.
			if (dialog instanceof PayDailog && dialog.isShowing()) {
				return dialog;
			}
		}
		throw new AssertionError("no dialog shown");
	}

	@Test
	public void initLeavesTheManifestSettings() throws Exception {
		// The fields are cleared first so that the asserts prove init itself fills all three.
		MetaData.WechatAppId = HMetaData.Site = HMetaData.GameCode = null;
		new ClickalotConnection().init(activity);
		assertEquals("1", MetaData.WechatAppId);
		assertEquals("mobile_android_coda_my", HMetaData.Site);
		assertEquals("koi", HMetaData.GameCode);
	}

	@Test
	public void paysThroughCodaAndOpensTheCheckout() throws Exception {
		// "0" is neither "1" nor "2", so the pay goes through Coda.
		connect("0").synPay(payInfo);
		Intent intent = started(5000);
		JSONObject request = coda.lastRequest;
		// The key, country and currency match the manifest site mobile_android_coda_my, the same
		// as its row in the next test.
		assertEquals("YOUR_CODA_API_KEY_MY", request.getString("apiKey"));
		assertEquals("458", request.getString("country"));
		assertEquals("840", request.getString("currency"));
		JSONObject item = request.getJSONArray("items").getJSONObject(0);
		// The price text "9.995" must arrive as exactly 10.0. The value goes through Number
		// because it may be held as an Integer or a Double.
		assertEquals(10.0, ((Number) item.get("price")).doubleValue(), 0);
		assertEquals("user-7", request.getJSONObject("profile").getJSONArray("entry")
				.getJSONObject(0).getString("value"));

		assertEquals(ShellForWebview.class.getName(), intent.getComponent().getClassName());
		String url = (String) intent.getSerializableExtra("url");
		// The checkout URL is the Coda base plus /begin with type 3, the numeric txn_id that
		// CodaServer returned, and browser_type mobile-web.
		assertTrue(url, url.matches(coda.url() + "/begin\\?type=3&txn_id=\\d+&browser_type=mobile-web"));
		ShellForWebview shell = Robolectric.buildActivity(ShellForWebview.class, intent).setup().get();
		// ShellForWebview sets the WebView as its content view, so it is the first child of the
		// content frame.
		WebView webView = (WebView) ((ViewGroup) shell.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(url, shadowOf(webView).getLastLoadedUrl());
		assertTrue(webView.getSettings().getJavaScriptEnabled());
	}

	@Test
	public void sendsEachSitesKeyAndCodes() throws Exception {
		// An unknown site must fall back to the SG values, and only mobile_weldefen has its own
		// currency code.
		String[][] sites = {
				{ "mobile_android_coda_sg", "YOUR_CODA_API_KEY_SG", "702", "840" },
				{ "mobile_android_coda_my", "YOUR_CODA_API_KEY_MY", "458", "840" },
				{ "mobile_weldefen", "YOUR_CODA_API_KEY_ID", "360", "360" },
				{ "mobile_android_coda_th", "YOUR_CODA_API_KEY_TH", "764", "840" },
				{ "mobile_android_coda_ph", "YOUR_CODA_API_KEY_PH", "608", "840" },
				{ "mobile_unknown", "YOUR_CODA_API_KEY_SG", "702", "840" } };
		// A null mode also takes the Coda path.
		ClickalotConnection connection = connect(null);
		// Each round waits in started() before the next pay, so lastRequest belongs to this site.
		for (String[] site : sites) {
			HMetaData.Site = site[0];
			connection.synPay(payInfo);
			assertEquals(ShellForWebview.class.getName(), started(5000).getComponent().getClassName());
			assertEquals(site[1], coda.lastRequest.getString("apiKey"));
			assertEquals(site[2], coda.lastRequest.getString("country"));
			assertEquals(site[3], coda.lastRequest.getString("currency"));
		}
	}

	@Test
	public void opensNothingWithoutAUserOrWhenCodaRefuses() throws Exception {
		ClickalotConnection connection = connect("0");
		// With no user, nothing may be sent or opened, and lastRequest stays null because the
		// server is new.
		HUserSession.instance().setUserInfo(null);
		connection.synPay(payInfo);
		assertNull(started(1000));
		assertNull(coda.lastRequest);

		HUserSession.instance().setUserInfo(new HUserInfo("user-7"));
		// With a null order id, the request must have no orderId key. CodaServer's check then
		// fails, it answers with a non-zero resultCode, and no checkout may open.
		connection.synPay(new HPayInfo("gem100", "100 gems", "9.995", null));
		assertNull(started(1000));
		assertFalse(coda.lastRequest.has("orderId"));
	}

	@Test
	public void paysThroughGoogle() throws Exception {
		// "2" routes the pay to Google Play.
		connect("2").synPay(payInfo);
		Intent intent = started(5000);
		assertEquals(GooglePayActivity.class.getName(), intent.getComponent().getClassName());
		// The very same HPayInfo object must be passed as the "payInfo" extra.
		assertSame(payInfo, intent.getSerializableExtra("payInfo"));

		Activity google = Robolectric.buildActivity(GooglePayActivity.class, intent).setup().get();
		// GooglePayActivity finishes inside onCreate. PlayBilling reports unpaid until
		// setPaid(true) is called, so the result is CANCELED.
		assertTrue(google.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(google).getResultCode());
		PlayBilling.setPaid(true);
		try {
			google = Robolectric.buildActivity(GooglePayActivity.class, intent).setup().get();
			assertEquals(Activity.RESULT_OK, shadowOf(google).getResultCode());
		} finally {
			// The paid flag is static, so it must be reset to keep it from leaking into other
			// tests.
			PlayBilling.setPaid(false);
		}
	}

	@Test
	public void thePlayerChoosesCodaWithOkAndGoogleWithCancel() throws Exception {
		// "1" lets the player choose through a PayDailog.
		ClickalotConnection connection = connect("1");
		connection.synPay(payInfo);
		Dialog dialog = shownDialog();
		// The dialog text must be the string resource hl_logout_question, looked up by name.
		assertEquals(activity.getString(RUtils.getStringId("hl_logout_question")),
				((TextView) dialog.findViewById(RUtils.getViewId("content"))).getText().toString());
		// OK must close the dialog and choose Coda, which sends "order-1" as the orderId.
		dialog.findViewById(RUtils.getViewId("ok")).performClick();
		assertFalse(dialog.isShowing());
		assertEquals(ShellForWebview.class.getName(), started(5000).getComponent().getClassName());
		assertEquals("order-1", coda.lastRequest.getString("orderId"));

		connection.synPay(payInfo);
		dialog = shownDialog();
		// Cancel must close the dialog and choose Google Play.
		dialog.findViewById(RUtils.getViewId("cancel")).performClick();
		assertFalse(dialog.isShowing());
		Intent intent = started(5000);
		assertEquals(GooglePayActivity.class.getName(), intent.getComponent().getClassName());
		assertSame(payInfo, intent.getSerializableExtra("payInfo"));
	}
}
