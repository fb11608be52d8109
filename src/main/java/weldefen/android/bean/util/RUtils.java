/*
 * Maps a resource name to its int id by reading the public static field of that name from the
 * matching nested R class by reflection. A name with no such field becomes an
 * IllegalArgumentException that names the type and the name.
 */
package weldefen.android.bean.util;

import weldefen.android.R;

/** Looks resource ids up by name in the R class that aapt generates. */
public class RUtils {

	public static int getStyle(String name) {
		return get(R.style.class, name);
	}

	public static int getStringId(String name) {
		return get(R.string.class, name);
	}

	public static int getLayoutId(String name) {
		return get(R.layout.class, name);
	}

	public static int getViewId(String name) {
		return get(R.id.class, name);
	}

	private static int get(Class<?> type, String name) {
		try {
			// getInt(null) works because the R fields are static.
			return type.getField(name).getInt(null);
		} catch (ReflectiveOperationException e) {
			throw new IllegalArgumentException("No resource " + type.getSimpleName() + "/" + name, e);
		}
	}
}
