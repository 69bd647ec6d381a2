package ixlevel.utils.resource;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;

public class FileUtils {
	/**
	 * Moves a file, by renaming it or else by copying it and deleting the source.
	 *
	 * @return true if the file is now at the destination
	 */
	public static boolean moveFileFromOneLocationToAnother(File from, File to) {
		// renameTo fails across file systems, e.g. between two storages; the copy below handles
		// that case.
		if (from.renameTo(to)) {
			return true;
		}
		InputStream in = null;
		OutputStream out = null;
		try {
			in = new FileInputStream(from);
			out = new FileOutputStream(to);
			byte[] buffer = new byte[8192];
			int read;
			while ((read = in.read(buffer)) != -1) {
				out.write(buffer, 0, read);
			}
		} catch (IOException e) {
			// The partial copy is closed before it is deleted; the second close in finally then
			// does nothing.
			StreamUtils.closeQuietly(out);
			to.delete();
			return false;
		} finally {
			StreamUtils.closeQuietly(in);
			StreamUtils.closeQuietly(out);
		}
		// False here means the copy is complete but the source could not be deleted, so the file
		// exists in both places.
		return from.delete();
	}

	/**
	 * @return the extension of the file name without the dot, e.g. "mp4", or null if it has none
	 */
	public static String getFileExtension(String path) {
		String name = new File(path).getName();
		int dot = name.lastIndexOf('.');
		// A leading dot or a trailing dot gives null: ".nomedia" -> null, "clip." -> null,
		// "clip.tar.mp4" -> "mp4".
		return dot > 0 && dot < name.length() - 1 ? name.substring(dot + 1) : null;
	}

	/**
	 * @param path a file name or a full path
	 * @return the file name without its parent folders and without its last extension
	 */
	public static String getFileNameWithoutExt(String path) {
		String name = new File(path).getName();
		int dot = name.lastIndexOf('.');
		// Names starting with a dot stay whole: ".nomedia" -> ".nomedia"; "a/b/clip.v1.mp4" ->
		// "clip.v1".
		return dot > 0 ? name.substring(0, dot) : name;
	}

	/**
	 * @return the bytes available for writing in the folder (or in its nearest existing parent)
	 */
	public static long getStorageSpaceBytes(File dir) {
		File existing = dir.getAbsoluteFile();
		// Walks up so a folder not yet created reports the space of the volume it would be created
		// on. The result is 0 only when no ancestor exists.
		while (existing != null && !existing.exists()) {
			existing = existing.getParentFile();
		}
		return existing == null ? 0 : existing.getUsableSpace();
	}

	/**
	 * @return the content of the file as text; empty if the file is missing or cannot be read
	 */
	public static String readAll(File file) {
		StringBuilder sb = new StringBuilder();
		Reader reader = null;
		try {
			reader = new InputStreamReader(new FileInputStream(file), "UTF-8");
			char[] buffer = new char[4096];
			int read;
			while ((read = reader.read(buffer)) != -1) {
				sb.append(buffer, 0, read);
			}
		} catch (IOException e) {
			// missing or unreadable: return what was read
		} finally {
			StreamUtils.closeQuietly(reader);
		}
		// After an error midway this is the partial text read so far, not an empty string.
		return sb.toString();
	}

	/**
	 * @return the file path a file:// or content:// uri points to, or null if it cannot be resolved
	 */
	public static String getPath(Context context, Uri uri) {
		if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
			return uri.getPath();
		}
		if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
			Cursor cursor = null;
			try {
				cursor = context.getContentResolver().query(uri,
						new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
				if (cursor != null && cursor.moveToFirst()) {
					int index = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
					// Some providers return a cursor without the DATA column, where the index is
					// -1.
					return index < 0 ? null : cursor.getString(index);
				}
			} catch (RuntimeException e) {
				// the provider has no file path column
			} finally {
				StreamUtils.closeQuietly(cursor);
			}
		}
		return null;
	}
}
