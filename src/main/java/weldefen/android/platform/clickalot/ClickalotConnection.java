/*
 * Starts a purchase through Weldefen.pay and, when the SDK reports that payment is beginning,
 * sends the player either to GooglePayActivity or to a Coda web checkout. For Coda, an API key,
 * country and currency are picked from HMetaData.Site, an init request with the product, order and
 * user id is posted, and the returned txnId becomes a checkout URL opened in ShellForWebview. When
 * the user may choose, a PayDailog asks first: confirming starts Coda on a new thread and
 * declining opens Google. The success, error and cancel callbacks are empty, so no result comes
 * back through this class.
 */
package weldefen.android.platform.clickalot;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import weldefen.android.bean.util.RUtils;
import weldefen.android.platform.base.PlatformConnection;
import weldefen.android.sdk.HMetaData;
import weldefen.android.sdk.Weldefen;
import weldefen.android.sdk.WeldefenCallback;
import weldefen.android.sdk.google.GooglePayActivity;
import weldefen.android.sdk.pay.HPayInfo;
import weldefen.android.sdk.user.HUserSession;
import weldefen.android.sdk.utils.JSONUtils;
import weldefen.android.sdk.view.dialog.PayDailog;
import weldefen.android.sdk.web.HHttpConnection;
import weldefen.android.shell.MetaData;
import weldefen.android.webview.ShellForWebview;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;

import org.json.JSONArray;
import org.json.JSONObject;

public class ClickalotConnection extends PlatformConnection {

	private DecimalFormat decimal = new DecimalFormat("0.00");

	/** Coda's address; a test points it at a stand-in. */
	public static String codaUrl = "https://airtime.codapayments.com/airtime";

	@Override
	public void init(Activity mainActivity) throws Exception {
		super.init(mainActivity);
	}

	@Override
	public void preLogin() {
		super.preLogin();
	}

	@Override
	public void synPay(final HPayInfo payInfo) {

		Weldefen.pay(mainActivity, payInfo, new WeldefenCallback.PayCallback() {

			@Override
			public void onPayBegin(HPayInfo payInfo, Activity activity,
					boolean finishAfterPay) {
				Log.i("WeldefenPayCallback", "start google");
				// WechatAppId selects the channel: "1" lets the user choose, "2" uses Google, anything else uses Coda
				if ("1".equals(MetaData.WechatAppId)) {

					// Dialogs must be built and shown on the UI thread, so the chooser is posted
					// through runOnUiThread.
					mainActivity.runOnUiThread(new Runnable() {
						public void run() {

							PayDailog dailog = new PayDailog(mainActivity,
									RUtils.getStyle("koi_dialog"), mainActivity
											.getResources().getString(
													RUtils.getStringId("hl_logout_question")),
									new PayDailog.OnCloseListener() {

										@Override
										public void onClick(Dialog dialog,
												boolean confirm) {
											// confirm true starts the Coda flow; false, the other
											// button, opens GooglePayActivity instead.
											if (confirm) {

												// The Coda post blocks until the server answers, and
												// Android rejects network calls on the UI thread
												// where this listener runs, so the request goes to a
												// new thread.
												new Thread(new Runnable() {
													
													@Override
													public void run() {
														// Any exception from here to startActivity is only
														// printed by the catch below, and the user sees
														// nothing. That covers a failed post, a response
														// without initResult or txnId, or a missing user.
														try {
															

															// These defaults apply when HMetaData.Site matches
															// no branch and equal the first branch's values.
															String app_key = "YOUR_CODA_API_KEY_SG";
															String countryTmp = "702";
															String currencyTmp = "840";
															if("mobile_android_coda_sg".equals(HMetaData.Site)){
																																		
																app_key = "YOUR_CODA_API_KEY_SG";																	
																countryTmp = "702";
																currencyTmp = "840";
																	
															} else if("mobile_android_coda_my".equals(HMetaData.Site)){
																																	
																app_key = "YOUR_CODA_API_KEY_MY";
																countryTmp = "458";
																currencyTmp = "840";
															}else if("mobile_weldefen".equals(HMetaData.Site)){
																																	
																app_key = "YOUR_CODA_API_KEY_ID";																	
																countryTmp = "360";
																// For this site only, the currency code is the same
																// as the country code instead of the shared 840.
																currencyTmp = "360";
																	
															} else if("mobile_android_coda_th".equals(HMetaData.Site)){

																app_key = "YOUR_CODA_API_KEY_TH";																
																countryTmp = "764";		
																currencyTmp = "840";
															} else if("mobile_android_coda_ph".equals(HMetaData.Site)){

																app_key = "YOUR_CODA_API_KEY_PH";																
																countryTmp = "608";
																currencyTmp = "840";
															}
															
															String apiUrl = codaUrl + "/api/restful/v1.0/Payment/init.json";
															
															// The body built below has the shape
															// {"initRequest":{"country","currency","orderId","apiKey","payType":0,"items":[{"code","name","price","type":1}],"profile":{"entry":[{"key":"user_id","value":<id>},{"key":"need_mno_id","value":"yes"}]}}}.
															JSONObject jsonObj = new JSONObject();
															JSONObject initRequest = new JSONObject();
															JSONArray items = new JSONArray();
															JSONObject item = new JSONObject();
															JSONObject profile = new JSONObject();
															JSONArray entry = new JSONArray();
															JSONObject entry1 = new JSONObject();
															JSONObject entry2 = new JSONObject();
															entry1.put("key", "user_id");
															entry1.put("value", HUserSession.instance().getUserInfo().getUserId());
															entry2.put("key", "need_mno_id");
															entry2.put("value", "yes");
															entry.put(entry1);															
															entry.put(entry2);
															profile.put("entry", entry );
												    		
															item.put("code", payInfo.getProductId());
															item.put("name", payInfo.getProductName());
															// Rounded half up to two decimals, so "9.995" is
															// sent as 10.0. The
															// price is then sent as a double, not as a string.
															item.put("price", new BigDecimal(payInfo.getProductPrice()).setScale(2, RoundingMode.HALF_UP).doubleValue());
															item.put("type", 1);
															items.put(item);
															initRequest.put("country", countryTmp);
															initRequest.put("currency", currencyTmp);
															initRequest.put("orderId", payInfo.getOrderNO());
															initRequest.put("apiKey", app_key);
															initRequest.put("payType", 0);
															initRequest.put("items", items);
															initRequest.put("profile", profile);
															
															jsonObj.put("initRequest", initRequest);						
															
															// Each occurrence of the API key is masked as ***
															// before logging, while the response on the next
															// line is logged as received.
															Log.i("WeldefenPayCallback", "initJson = " + jsonObj.toString().replace(app_key, "***"));
															String resp = HHttpConnection.postJson(apiUrl, jsonObj.toString());
															Log.i("WeldefenPayCallback", "resp = " + resp);
															
															JSONObject jsonResp = JSONUtils.build(resp);
														
															// org.json's getJSONObject and getString throw
															// JSONException when initResult or txnId is absent,
															// which ends the flow in the catch.
															JSONObject jResult = jsonResp.getJSONObject("initResult");
															
												    		String billNo = jResult.getString("txnId");
												    		
															// With txnId 12345 this yields codaUrl +
															// "/begin?type=3&txn_id=12345&browser_type=mobile-web".
															// The id is appended without URL encoding.
															String url = codaUrl + "/begin?type=3&txn_id="
																	+ billNo + "&browser_type=mobile-web";

															Intent intent = new Intent(mainActivity,ShellForWebview.class);
															Bundle bundle = new Bundle();							
															bundle.putSerializable("url", url);	
															intent.putExtras(bundle);								
															mainActivity.startActivity(intent);
														} catch (Exception e) {
														e.printStackTrace();
													}															
														
													}
												}).start();

											} else {

												// putSerializable compiles only because HPayInfo is
												// Serializable; the activity receives it under the
												// key payInfo.
												Intent intent = new Intent(mainActivity,GooglePayActivity.class);
												Bundle bundle = new Bundle();
												bundle.putSerializable("payInfo",payInfo);
												intent.putExtras(bundle);
												mainActivity.startActivity(intent);

											}
										}

									});
							dailog.show();
						}
					});

				} else if ("2".equals(MetaData.WechatAppId)) {

					// Google is opened at once here, with no dialog and no Coda request.
					Intent intent = new Intent(mainActivity,GooglePayActivity.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("payInfo", payInfo);
					intent.putExtras(bundle);
					mainActivity.startActivity(intent);

				} else {

					
					// This is the same Coda flow as the confirm branch, run directly on the thread
					// that called onPayBegin with no dialog. Any change to the site table or
					// request body must be made in both copies.
					String app_key = "YOUR_CODA_API_KEY_SG";
					String countryTmp = "702";
					String currencyTmp = "840";
					if("mobile_android_coda_sg".equals(HMetaData.Site)){
																				
						app_key = "YOUR_CODA_API_KEY_SG";																	
						countryTmp = "702";
						currencyTmp = "840";
											
					} else if("mobile_android_coda_my".equals(HMetaData.Site)){
															
						app_key = "YOUR_CODA_API_KEY_MY";
						countryTmp = "458";
						currencyTmp = "840";
					}else if("mobile_weldefen".equals(HMetaData.Site)){
															
						app_key = "YOUR_CODA_API_KEY_ID";																	
						countryTmp = "360";
						currencyTmp = "360";
											
					} else if("mobile_android_coda_th".equals(HMetaData.Site)){

						app_key = "YOUR_CODA_API_KEY_TH";																
						countryTmp = "764";	
						currencyTmp = "840";
					} else if("mobile_android_coda_ph".equals(HMetaData.Site)){

						app_key = "YOUR_CODA_API_KEY_PH";																
						countryTmp = "608";
						currencyTmp = "840";
					}
																									
					String apiUrl = codaUrl + "/api/restful/v1.0/Payment/init.json";
		
					JSONObject jsonObj = new JSONObject();
					JSONObject initRequest = new JSONObject();
					JSONArray items = new JSONArray();
					JSONObject item = new JSONObject();
					JSONObject profile = new JSONObject();
					JSONArray entry = new JSONArray();
					JSONObject entry1 = new JSONObject();
					JSONObject entry2 = new JSONObject();


					// JSONObject.put throws the checked JSONException, so building the body sits
					// inside the try along with the network call.
					try {
						entry1.put("key", "user_id");
						entry1.put("value", HUserSession.instance().getUserInfo().getUserId());
						entry2.put("key", "need_mno_id");
						entry2.put("value", "yes");
						entry.put(entry1);							
						entry.put(entry2);
						profile.put("entry", entry );
			    		
						item.put("code", payInfo.getProductId());
						item.put("name", payInfo.getProductName());						
						// The price is rounded half up to two decimals and sent as a double, as in
						// the confirm branch.
						item.put("price", new BigDecimal(payInfo.getProductPrice()).setScale(2, RoundingMode.HALF_UP).doubleValue());
						item.put("type", 1);
						items.put(item);
						initRequest.put("country", countryTmp);
						initRequest.put("currency", currencyTmp);
						initRequest.put("orderId", payInfo.getOrderNO());
						initRequest.put("apiKey", app_key);
						initRequest.put("payType", 0);
						initRequest.put("items", items);
						initRequest.put("profile", profile);
						
						jsonObj.put("initRequest", initRequest);						
						
						Log.i("WeldefenPayCallback", "initJson = " + jsonObj.toString().replace(app_key, "***"));
						String resp = HHttpConnection.postJson(apiUrl, jsonObj.toString());
						Log.i("WeldefenPayCallback", "resp = " + resp);
						
						JSONObject jsonResp = JSONUtils.build(resp);
					
						JSONObject jResult = jsonResp.getJSONObject("initResult");
						
			    		String billNo = jResult.getString("txnId");
			    		
						String url = codaUrl + "/begin?type=3&txn_id="
								+ billNo + "&browser_type=mobile-web";

						Intent intent = new Intent(mainActivity,ShellForWebview.class);
						Bundle bundle = new Bundle();							
						bundle.putSerializable("url", url);	
						intent.putExtras(bundle);								
						mainActivity.startActivity(intent);
				
				}catch (Exception e) {
					e.printStackTrace();
				}

				}
			}

			// The payment result is not acted on here; these three callbacks do nothing.
			@Override
			public void onSuccess(String carrierOrderId, String clientOrderId) {

			}

			@Override
			public void onError(Exception exception) {

			}

			@Override
			public void onCancle() {

			}

		}, false);

		
		
	}
	
	
}
