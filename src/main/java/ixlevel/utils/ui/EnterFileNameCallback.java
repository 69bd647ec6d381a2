/*
 * Reports a file-name prompt's outcome: cancelled, or the old and newly entered names.
 */
package ixlevel.utils.ui;

public interface EnterFileNameCallback {
	void onNameCancalled();
	void onNameEntered(String oldName, String newName);
}
