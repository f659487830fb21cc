package isletj;

import java.util.EnumMap;
import java.util.Map;

/**
 * Settings shared by the whole program. The caller sets the paths before any chart, CSV or image
 * is written.
 */
public class Parameters {
	private static final Map<Key, String> paths = new EnumMap<>(Key.class);

	/** When set, an existing classifier file is only taken after the user confirms overwriting. */
	public static boolean classifierOwriteCheck = true;

	public static String operator;

	public static String getPath(Key key) {
		return paths.get(key);
	}

	public static void setPath(Key key, String path) {
		paths.put(key, path);
	}
}
