/*
 * Reports a rename's outcome: cancelled, or finished with a result flag and a message.
 */
package ixlevel.utils.resource;

public interface FileRenameCallback {
	void onRenameCancalled();
	void onRenameFinished(boolean result, String message);
}
