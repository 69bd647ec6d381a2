/*
 * Runs the in-app purchase of a single premium item and tells registered listeners when the
 * premium status changes. onMainActivityCreate builds the billing helper and starts setup. On
 * success, the setup listener queries the inventory, and that callback reports ownership to
 * listeners and stores the item's price for the premium dialog. startPurchase launches the
 * purchase flow, and the host activity must pass its results to onActivityResult so the purchase
 * callback runs. onMainActivityDestory disposes the helper and drops the singleton. When built
 * disabled, every public method returns early and no listener set exists.
 */
package ixlevel.play.inapp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import inapp.util.IabHelper;
import inapp.util.IabResult;
import inapp.util.Inventory;
import inapp.util.Purchase;
import inapp.util.SkuDetails;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import ixlevel.analytics2.firebase.FAnalytics;
import ixlevel.play.PlayP;
import ixlevel.play.R;
import ixlevel.utils.log.L;
import ixlevel.utils.ui.ToastManager;

public class InAppBillingHelper
{
    /**
     * Request code that ties the purchase flow to its result in onActivityResult.
     */
    private static final int RC_REQUEST = 10001;
    private static InAppBillingHelper inAppBillingHelper;
    private final boolean enable;
    private final String base64EncodedPublicKey;
    private final FAnalytics fAnalytics;
    /**
     * Null when disabled; every public method returns early in that case before touching it.
     */
    private final Set<InAppBillingHelper.Listener> listeners;
    private Context appContext;
    private IabHelper iabHelper;
    private InAppBillingSetUpListener setUpListener;

    private IabHelper.QueryInventoryFinishedListener gotInventoryListener =
            new IabHelper.QueryInventoryFinishedListener()
            {
                @Override
                public void onQueryInventoryFinished(IabResult result, Inventory inventory)
                {
                    // Setup and the query run asynchronously, so the helper may already be
                    // disposed when this callback arrives.
                    if (iabHelper.isDisposed())
                    {
                        logError("iabHelper is disposed at gotInventoryListener");
                        return;
                    }

                    if (result.isFailure())
                    {
                        L.e("Failed to query inventory: " + result);
                        logError("Failed to query inventory: " + result);
                        return;
                    }
                    // The item counts as premium only if the inventory holds a purchase for the
                    // premium sku and its payload passes verification.
                    Purchase premiumPurchase = inventory.getPurchase(skuPremium);
                    boolean premium = (premiumPurchase != null && verifyDeveloperPayload(
                            premiumPurchase));
                    updatePremiumStatus(premium);

                    SkuDetails premiumSkuDetails = inventory.getSkuDetails(skuPremium);
                    // The localized price is cached here; maybeBlockByPurchase reads it back to
                    // label the dialog's upgrade button.
                    PlayP.setPremiumPrice(appContext, premiumSkuDetails.getPrice());
                }
            };
    private String skuPremium;
    private IabHelper.OnIabPurchaseFinishedListener purchaseFinishedListener =
            new IabHelper.OnIabPurchaseFinishedListener()
    {
        @Override
        public void onIabPurchaseFinished(IabResult result, Purchase purchase)
        {
            L.d("Purchase finished: " + result + ", purchase: " + purchase);

            if (iabHelper.isDisposed())
            {
                logError("iabHelper is disposed at purchaseFinishedListener");
                return;
            }

            if (result.isFailure())
            {
                String errorMessage = result.getMessage();
                // An empty message falls back to a generic short toast. A non-empty one is shown
                // as a long toast because it carries the billing detail.
                if (TextUtils.isEmpty(errorMessage))
                {
                    ToastManager.getInstance().showShortToast(appContext,
                            R.string.error_in_app_purchase);
                    logError(appContext.getString(R.string.error_in_app_purchase));
                }
                else
                {
                    ToastManager.getInstance().showLongToast(appContext, errorMessage);
                    logError(errorMessage);
                }

                // response 7: item already owned
                if (result.getResponse() == 7)
                {
                    updatePremiumStatus(true);
                }

                return;
            }

            if (!verifyDeveloperPayload(purchase))
            {
                L.e("Error purchasing. Authenticity verification failed.");
                logError("Error purchasing. Authenticity verification failed.");
                return;
            }

            // Only the premium sku changes the status; a purchase of any other sku is accepted
            // with no effect.
            if (purchase.getSku().equals(skuPremium))
            {
                // bought premium edition of item
                updatePremiumStatus(true);
            }
        }
    };

    private InAppBillingHelper(Context context, String base64EncodedPublicKey, boolean enable, FAnalytics fAnalytics)
    {
        this.enable = enable;
        this.base64EncodedPublicKey = base64EncodedPublicKey;
        this.fAnalytics = fAnalytics;
        if (!enable)
        {
            // The final field must be assigned on every path, so the disabled path sets it to
            // null.
            this.listeners = null;
            return;
        }

        // The context is kept for toasts, strings and price storage for the helper's whole life.
        appContext = context;
        skuPremium = appContext.getString(R.string.in_app_sku);
        listeners = new HashSet<>();
    }

    public static InAppBillingHelper getInstance(Context context, String base64EncodedPublicKey,
                                                 boolean enable, FAnalytics fAnalytics)
    {
        synchronized (InAppBillingHelper.class)
        {
            if (inAppBillingHelper == null)
            {
                // Only the first call's arguments are used until onMainActivityDestory clears the
                // instance.
                inAppBillingHelper = new InAppBillingHelper(context, base64EncodedPublicKey, enable, fAnalytics);
            }
            return inAppBillingHelper;
        }
    }

    private void logError(String message)
    {
        // Each error becomes one analytics event that carries its message under the error
        // parameter.
        Bundle params = new Bundle(1);
        params.putString(InAppPurchaseLoggingConstants.PARAM_ERROR, message);
        fAnalytics.logEvent(InAppPurchaseLoggingConstants.EVENT_IN_APP_PURCHASE_ERROR, params);
    }

    private void updatePremiumStatus(boolean premium)
    {
        // With no listeners registered, the status goes nowhere; it is not stored here.
        for (Listener listener : listeners)
        {
            listener.onPremiumStatusUpdated(premium);
        }
    }

    /**
     * Reads the developer payload of a purchase; every purchase is accepted.
     */
    private boolean verifyDeveloperPayload(Purchase p)
    {
        String payload = p.getDeveloperPayload();
        return true;
    }

    public void addListener(InAppBillingHelper.Listener listener)
    {
        if (!enable)
        {
            return;
        }

        listeners.add(listener);
    }

    public boolean maybeBlockByPurchase(@NonNull FragmentActivity activity, boolean premium)
    {
        if (!enable)
        {
            return false;
        }

        // Returns true only when the dialog was requested, so callers block the premium action
        // exactly then.
        if (premium)
        {
            return false;
        }

        // A finishing activity gets a toast instead of the dialog, and the call does not block.
        if (activity.isFinishing())
        {
            ToastManager.getInstance().showShortToast(appContext, R.string.dialog_premium_needed_message);
            fAnalytics.logEvent(InAppPurchaseLoggingConstants.EVENT_PREMIUM_SHOW_TOAST);
            return false;
        }

        // The price shown is the one cached by the inventory callback.
        PremiumDialogFragment.displayPremiumBenefits(activity, R.string.dialog_premium_needed,
            R.string.dialog_premium_needed_message, R.array.premium_benefits_titles,
            R.array.premium_benefits_details, PlayP.getPremiumPrice(appContext));
        fAnalytics.logEvent(InAppPurchaseLoggingConstants.EVENT_PREMIUM_SHOW_BENEFITS_DIALOG_REQUESTED);
        return true;
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if (!enable)
        {
            return false;
        }

        // Returns false before onMainActivityCreate, and when the helper does not handle this
        // request.
        return iabHelper != null && iabHelper.handleActivityResult(requestCode, resultCode, data);
    }

    public void onMainActivityCreate()
    {
        if (!enable)
        {
            return;
        }

        // Must run before startPurchase and onActivityResult, which both use this helper.
        iabHelper = new IabHelper(appContext, base64EncodedPublicKey);

        // enable debug logging (for a production application, you should set this to false).
        iabHelper.enableDebugLogging(false);

        setUpListener = new InAppBillingSetUpListener();
        iabHelper.startSetup(setUpListener);
    }

    public void onMainActivityDestory()
    {
        if (!enable)
        {
            return;
        }

        if (iabHelper != null)
        {
            // The helper is disposed but the listener set is kept. Clearing the singleton lets the
            // next getInstance build a fresh object.
            iabHelper.dispose();
        }
        inAppBillingHelper = null;
    }

    public void removeListener(InAppBillingHelper.Listener listener)
    {
        if (!enable)
        {
            return;
        }

        listeners.remove(listener);
    }

    public void startPurchase(@NonNull Activity activity)
    {
        if (!enable)
        {
            return;
        }

        // The annotation does not stop a null argument at run time, so it is checked here.
        if (activity == null)
        {
            ToastManager.getInstance().showShortToast(appContext, R.string.error_in_app_purchase);
            logError(appContext.getString(R.string.error_in_app_purchase));
            return;
        }
        // An empty developer payload is sent, and verifyDeveloperPayload accepts any payload.
        iabHelper.launchPurchaseFlow(activity, skuPremium, RC_REQUEST, purchaseFinishedListener, "");
        // Listeners hear of the start as soon as the flow is launched, before the result callback
        // runs.
        for (InAppBillingHelper.Listener listener : listeners)
        {
            listener.onPurchaseStarted();
        }
    }

    public interface Listener
    {
        void onPremiumStatusUpdated(boolean premium);
        void onPurchaseStarted();
    }

    private class InAppBillingSetUpListener implements IabHelper.OnIabSetupFinishedListener
    {
        /**
         * Kept so a setup failure can be shown to the user later; it stays null until setup
         * finishes.
         */
        private IabResult result;

        public void maybeShowInAppBillingSetUpError()
        {
            if (result != null && result.isFailure())
            {
                ToastManager.getInstance().showLongToast(appContext, result.getMessage());
            }
        }

        @Override
        public void onIabSetupFinished(IabResult result)
        {
            this.result = result;
            // A failed setup is logged and no inventory query is made, so listeners get no status.
            if (!result.isSuccess())
            {
                L.e("In-app Billing setup failed: " + result.getMessage());
                logError("In-app Billing setup failed: " + result.getMessage());
                return;
            }
            else
            {
                if (iabHelper.isDisposed())
                {
                    logError("iabHelper disposed at InAppBillingSetUpListener");
                    return;
                }

                L.d("In-app Billing is set up OK");
            }

            // Queries only the premium sku, with item details, so both ownership and price come
            // back.
            ArrayList<String> mLocalSKUs = new ArrayList<>(1);
            mLocalSKUs.add(skuPremium);
            iabHelper.queryInventoryAsync(true, mLocalSKUs, gotInventoryListener);
        }
    }

}
