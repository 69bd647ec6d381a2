/*
 * Checks under Robolectric that the billing helper, made with its flag set to true, reports the
 * user as not premium. It also checks that it tells its listener a purchase started without
 * changing that status, and that gating a feature then adds the premium dialog to the activity.
 * The listener records each callback in a list, and the main looper is idled after each helper
 * call so posted callbacks have run before the asserts.
 */
package ixlevel.play.inapp;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.support.v4.app.FragmentActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import ixlevel.analytics2.firebase.FAnalytics;

@RunWith(RobolectricTestRunner.class)
public class InAppBillingHelperTest {

    /**
     * Hosts the premium dialog; it implements the dialog's button listener with empty methods, as
     * the test clicks neither button.
     */
    public static class HostActivity extends FragmentActivity
            implements PremiumDialogFragment.DialogButtonListener {
        @Override
        public void onPositiveButtonClicked() {
        }

        @Override
        public void onNegativeButtonClicked() {
        }
    }

    private InAppBillingHelper helper;

    @After
    public void tearDown() {
        // The helper comes from getInstance, so it is torn down after each test rather than left
        // to the next one.
        helper.onMainActivityDestory();
    }

    @Test
    public void billingStandInLeavesTheAppUnpaidAndAsksForTheUpgrade() {
        Context context = RuntimeEnvironment.getApplication();
        final List<Boolean> statuses = new ArrayList<>();
        final List<String> started = new ArrayList<>();
        helper = InAppBillingHelper.getInstance(context, "key", true, FAnalytics.getInstance(context));
        helper.addListener(new InAppBillingHelper.Listener() {
            @Override
            public void onPremiumStatusUpdated(boolean premium) {
                statuses.add(premium);
            }

            @Override
            public void onPurchaseStarted() {
                started.add("purchase");
            }
        });

        helper.onMainActivityCreate();
        // Runs what the helper posted to the main looper so the status callback has arrived; a
        // single false means one update, not premium.
        shadowOf(getMainLooper()).idle();
        assertEquals(Collections.singletonList(false), statuses);

        HostActivity activity = Robolectric.buildActivity(HostActivity.class).setup().get();
        helper.startPurchase(activity);
        shadowOf(getMainLooper()).idle();
        assertEquals(Collections.singletonList("purchase"), started);
        // Starting a purchase leaves the recorded premium status unchanged.
        assertEquals(Collections.singletonList(false), statuses);

        // For a user who is not premium the call returns true and queues the premium dialog.
        assertTrue(helper.maybeBlockByPurchase(activity, false));
        // Commits the queued dialog transaction now so the fragment can be found by its tag.
        activity.getSupportFragmentManager().executePendingTransactions();
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag(PremiumDialogFragment.TAG));
    }
}
