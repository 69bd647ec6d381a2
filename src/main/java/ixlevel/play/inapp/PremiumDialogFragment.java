/*
 * Shows a dialog listing premium benefits with an upgrade button, and sends button clicks back to
 * the host activity. displayPremiumBenefits packs the title, message, resource ids of two string
 * arrays and a price into arguments. It then shows the fragment under TAG unless one already
 * exists, and onCreateDialog builds the contents from those arguments. The host activity must
 * implement DialogButtonListener; onAttach casts it to that type and onDetach releases it.
 * Impressions and clicks are logged to Firebase Analytics.
 */
package ixlevel.play.inapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.List;

import ixlevel.play.R;
import ixlevel.utils.ui.PremiumAdapter;

/**
 * Displays premium benefits
 */
public final class PremiumDialogFragment extends DialogFragment implements DialogInterface.OnClickListener
{
    /**
     * This tag is used both to find an existing dialog and to show a new one, so these methods add
     * at most one dialog.
     */
    public static final String TAG = "premium_dialog_fragment";
    /**
     * Argument keys written by displayPremiumBenefits and read back in onCreateDialog. Both sides
     * must stay in step, because the framework rebuilds the fragment from its arguments.
     */
    public static final String ARG_TITLE = "arg_title";
    public static final String ARG_MESSAGE = "arg_message";
    public static final String ARG_BENEFITS_TITLE_RES = "arg_benefits_title_res";
    public static final String ARG_BENEFITS_DETAILS_RES = "arg_benefits_details_res";
    public static final String ARG_PRICE = "arg_price";
    private FirebaseAnalytics firebaseAnalytics;
    private DialogButtonListener listener;

    /**
     * Constructs @link PremiumDialogFragment and displays it it doesn't exists yet
     */
    public static void displayPremiumBenefits(@NonNull FragmentActivity activity, int titleId,
                                              int messageId, int benefitsTitleResId, int benefitsDetailsResId,
                                              @NonNull String price)
    {
        // Resolves the string ids against the activity and passes the results to the string
        // overload.
        displayPremiumBenefits(activity, activity.getString(titleId), activity.getString(messageId),
            benefitsTitleResId, benefitsDetailsResId, price);
    }

    /**
     * Constructs @link PremiumDialogFragment and displays it it doesn't exists yet
     *
     * @param activity              of type non null @link FragmentActivity
     * @param title                 title of the dialog
     * @param message               message of the dialog
     * @param benefitsTitleResId    resource id of the element list titles
     * @param benefitsDetailsResId  resource id of the element list detail
     * @param price                 price of the premium edition
     */
    public static void displayPremiumBenefits(@NonNull FragmentActivity activity, @NonNull String title,
                                              @NonNull String message, int benefitsTitleResId, int benefitsDetailsResId,
                                              @Nullable String price)
    {
        //check if the dialog already exists and do not create another one
        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        DialogFragment premiumDialogFragment = (DialogFragment) fragmentManager
                .findFragmentByTag(TAG);
        // Returning here makes repeated calls harmless while a dialog is showing or pending under
        // the tag.
        if (premiumDialogFragment != null)
        {
            return;
        }

        //premium dialog does not exists, create it
        Bundle args = new Bundle();
        args.putString(ARG_TITLE, title);
        args.putString(ARG_MESSAGE, message);
        args.putInt(ARG_BENEFITS_TITLE_RES, benefitsTitleResId);
        args.putInt(ARG_BENEFITS_DETAILS_RES, benefitsDetailsResId);
        args.putString(ARG_PRICE, price);

        // The data travels in arguments because the framework recreates the fragment through its
        // empty constructor.
        premiumDialogFragment = new PremiumDialogFragment();
        premiumDialogFragment.setArguments(args);
        premiumDialogFragment.show(fragmentManager, TAG);
    }

    @NonNull
    private static String getUpgradeButtonText(Resources resources, String price)
    {
        // Null and empty prices both give the plain label. A price such as 1.99 is formatted into
        // the priced label instead.
        if (TextUtils.isEmpty(price))
        {
            return resources.getString(R.string.upgrade);
        }
        else
        {
            return resources.getString(R.string.upgrade_with_price, price);
        }
    }

    /**
     * Only positive and negative buttons are logged; any other value of which logs nothing.
     */
    private void logClick(@Nullable Bundle params, int which)
    {
        if (which == DialogInterface.BUTTON_POSITIVE)
        {
            firebaseAnalytics.logEvent(InAppPurchaseLoggingConstants.EVENT_PREMIUM_DIALOG_POSITIVE_CLICK, params);
        }
        else if (which == DialogInterface.BUTTON_NEGATIVE)
        {
            firebaseAnalytics.logEvent(InAppPurchaseLoggingConstants.EVENT_PREMIUM_DIALOG_NEGATIVE_CLICK, params);
        }
    }

    private void logImpression(String premiumButtonText)
    {
        // The button text is logged so that each impression records which label was seen, with or
        // without a price.
        Bundle properties = new Bundle(1);
        properties.putString(InAppPurchaseLoggingConstants.PARAM_PREMIUM_DIALOG_BUTTON_TEXT, premiumButtonText);

        firebaseAnalytics.logEvent(InAppPurchaseLoggingConstants.EVENT_PREMIUM_DIALOG_IMPRESSION, properties);
    }

    @Override
    public void onAttach(Activity activity)
    {
        // Throws ClassCastException if the host activity does not implement DialogButtonListener.
        this.listener = (DialogButtonListener) activity;
        super.onAttach(activity);

        // Set here because onAttach runs before onCreateDialog, which logs the impression through
        // it.
        firebaseAnalytics = FirebaseAnalytics.getInstance(activity);
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        // After onDetach the listener is null, so the click is still logged, with an error
        // parameter, and no callback is made.
        if (listener == null)
        {
            Bundle params = new Bundle(1);
            params.putString(InAppPurchaseLoggingConstants.PARAM_ERROR, "no listener");
            logClick(params, which);
            return;
        }

        if (which == DialogInterface.BUTTON_POSITIVE)
        {
            listener.onPositiveButtonClicked();
        }
        else if (which == DialogInterface.BUTTON_NEGATIVE)
        {
            listener.onNegativeButtonClicked();
        }

        logClick(null, which);
    }

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        Bundle args = getArguments();
        // getString returns the default when the key is missing or holds null, so a null price
        // becomes an empty string.
        String title = args.getString(ARG_TITLE, "");
        String message = args.getString(ARG_MESSAGE, "");
        int benefitsTitleResId = args.getInt(ARG_BENEFITS_TITLE_RES);
        int benefitsDetailsResId = args.getInt(ARG_BENEFITS_DETAILS_RES);
        String price = args.getString(ARG_PRICE, "");

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        List<PremiumAdapter.PremiumItem> items = new ArrayList<>();

        Resources resources = getResources();

        // The details array must be at least as long as titles, because it is indexed by title
        // position.
        String[] titles = resources.getStringArray(benefitsTitleResId);
        String[] details = resources.getStringArray(benefitsDetailsResId);

        // A non-empty message becomes the first row, above the benefit rows.
        if (!TextUtils.isEmpty(message))
        {
            items.add(new PremiumAdapter.PremiumMessageItem(message));
        }

        for (int itemId = 0; itemId < titles.length; itemId++)
        {
            String itemTitle = titles[itemId];
            String itemDetails = details[itemId];
            // For example, titles {A, B} with details {x, y} give the rows A/x and B/y.
            items.add(new PremiumAdapter.PremiumBenefitItem(itemTitle, itemDetails));
        }

        PremiumAdapter listAdapter = new PremiumAdapter(getContext(), items);

        // Passing no item listener means tapping a row does nothing.
        builder.setTitle(title)
                .setAdapter(listAdapter, null);
        String buttonText = getUpgradeButtonText(getResources(), price);
        // Only a positive button is added, and this fragment handles its click.
        builder.setPositiveButton(buttonText, this);

        // Logged every time the dialog is built, which includes rebuilds after recreation.
        logImpression(buttonText);

        return builder.create();
    }

    @Override
    public void onDetach()
    {
        listener = null;
        super.onDetach();
    }

    /**
     * Represents button click callbacks.
     */
    public interface DialogButtonListener
    {
        void onPositiveButtonClicked();
        void onNegativeButtonClicked();
    }

}
