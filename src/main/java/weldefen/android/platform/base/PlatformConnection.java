package weldefen.android.platform.base;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;

import weldefen.android.sdk.HMetaData;
import weldefen.android.sdk.pay.HPayInfo;
import weldefen.android.shell.MetaData;

/**
 * The base of a pay channel: keeps the game's activity and reads the channel's settings from the
 * application's meta-data.
 */
public abstract class PlatformConnection {

	protected Activity mainActivity;

	/**
	 * Call this before any pay. Every call overwrites the static settings that the channels read.
	 * A missing key, or no meta-data at all, leaves that setting null.
	 */
	public void init(Activity mainActivity) throws Exception {
		this.mainActivity = mainActivity;
		// getApplicationInfo can throw NameNotFoundException, hence the throws clause.
		Bundle meta = mainActivity.getPackageManager().getApplicationInfo(
				mainActivity.getPackageName(), PackageManager.GET_META_DATA).metaData;
		MetaData.WechatAppId = value(meta, "WechatAppId");
		HMetaData.Site = value(meta, "Site");
		HMetaData.GameCode = value(meta, "GameCode");
	}

	// aapt stores a numeric value as an Integer, so the value is read as an Object.
	private static String value(Bundle meta, String name) {
		Object value = meta == null ? null : meta.get(name);
		return value == null ? null : value.toString();
	}

	public void preLogin() {
	}

	public abstract void synPay(HPayInfo payInfo);
}
