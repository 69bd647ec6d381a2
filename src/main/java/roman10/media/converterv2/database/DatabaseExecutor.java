/*
 * Runs content resolver writes on one background thread, shared by the whole process through a
 * lazily created singleton. Tasks run one at a time in the order they are submitted, so an add
 * followed by an update of the same record reaches the provider in that order.
 */
package roman10.media.converterv2.database;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.support.annotation.NonNull;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class DatabaseExecutor {

    private final Executor executor;
    private final Context appContext;
    private static DatabaseExecutor instance;

    private DatabaseExecutor(Context activity) {
        executor = Executors.newSingleThreadExecutor();
        // Keeps the application context rather than the one passed in, so the long-lived singleton
        // does not hold the caller's activity.
        appContext = activity.getApplicationContext();
    }

    /**
     * Only the first caller's context is used; later arguments are ignored once the instance
     * exists.
     */
    public static DatabaseExecutor databaseExecutor(Context activity) {
        synchronized (DatabaseExecutor.class) {
            if (instance == null) {
                instance = new DatabaseExecutor(activity);
            }
            return instance;
        }
    }

    public void executeRunnable(@NonNull Runnable runnable) {
        executor.execute(runnable);
    }

    public void addRecord(final DatabaseSerializable record, final Uri providerContentURI) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                ContentResolver cr = appContext.getContentResolver();
                cr.insert(providerContentURI, record.createContentValues());
            }
        });
    }

    public void removeRecord(final DatabaseSerializable record, final Uri providerContentURI) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                ContentResolver cr = appContext.getContentResolver();
                // Uses the collection URI with a selection such as _id=42, not a row URI, so the
                // provider takes its whole-table branch.
                cr.delete(providerContentURI, DatabaseMediaCache.KEY_ROWID + "=" + record.getRecordId(), null);
            }
        });
    }

    public void updateRecord(final DatabaseSerializable record, final Uri providerContentURI) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                ContentResolver cr = appContext.getContentResolver();
                cr.update(providerContentURI, record.createContentValues(), DatabaseMediaCache.KEY_ROWID + "=" + record.getRecordId(), null);
            }
        });
    }
}
