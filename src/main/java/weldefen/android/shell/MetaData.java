package weldefen.android.shell;

/**
 * Filled by PlatformConnection.init. Tests set it after init to pick a pay mode.
 */
public class MetaData {

	/** The pay mode: "1" the player chooses, "2" Google Play, any other value Coda. */
	public static String WechatAppId;
}
