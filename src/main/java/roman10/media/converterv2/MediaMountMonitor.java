/*
 * Broadcast receiver that logs every broadcast it gets. For media mounted, removed or bad-removal
 * actions, it has the shared Globals instance refresh its external storage status.
 */
package roman10.media.converterv2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import ixlevel.utils.log.L;

import roman10.utils.Globals;

public class MediaMountMonitor extends BroadcastReceiver{
	@Override
	public void onReceive(Context context, Intent intent) {
		L.d(this, "external storage update...");
		
		String action = intent.getAction();
		
		// TextUtils.equals tolerates a null action.
		if(TextUtils.equals(action, Intent.ACTION_MEDIA_MOUNTED)
				|| TextUtils.equals(action, Intent.ACTION_MEDIA_REMOVED)
				|| TextUtils.equals(action, Intent.ACTION_MEDIA_BAD_REMOVAL)) {
			Globals.getInstance(context).updateExternalStorageStatus(context);
		}
	}
}
