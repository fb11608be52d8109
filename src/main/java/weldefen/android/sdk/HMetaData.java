/*
 * Static holders for the site and the game code, which PlatformConnection.init fills from the
 * manifest meta-data.
 */
package weldefen.android.sdk;

public class HMetaData {

	public static String Site;

	public static String GameCode;
}
