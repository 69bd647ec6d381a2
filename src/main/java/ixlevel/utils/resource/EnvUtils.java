package ixlevel.utils.resource;

import android.os.Environment;
import android.text.TextUtils;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

public class EnvUtils {
	/**
	 * @return a new (modifiable) set with the root paths of all external storages: the primary one
	 * and the secondary ones (e.g. sd cards) listed in SECONDARY_STORAGE
	 */
	public static Set<String> getExternalStoragePaths() {
		// The set removes duplicates, e.g. a secondary entry equal to the primary path.
		Set<String> paths = new HashSet<String>();
		paths.add(Environment.getExternalStorageDirectory().getAbsolutePath());
		String secondaryStorages = System.getenv("SECONDARY_STORAGE");
		if (!TextUtils.isEmpty(secondaryStorages)) {
			// SECONDARY_STORAGE lists roots joined by ':'; empty pieces from "a::b" or a trailing
			// ':' are skipped.
			for (String path : secondaryStorages.split(File.pathSeparator)) {
				if (!TextUtils.isEmpty(path)) {
					paths.add(path);
				}
			}
		}
		return paths;
	}
}
