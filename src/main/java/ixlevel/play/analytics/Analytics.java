/*
 * Wraps one analytics tracker behind an app-wide singleton and sends screen views and ecommerce
 * hits for the purchase flow. When built disabled, no tracker is created and every send method
 * returns at once. The first getInstance call fixes the enabled flag and the configuration for the
 * rest of the process.
 */
package ixlevel.play.analytics;

import android.content.Context;
import android.support.annotation.XmlRes;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.analytics.ecommerce.Product;
import com.google.android.gms.analytics.ecommerce.ProductAction;

import java.util.Map;

public class Analytics
{
    private static Analytics instance;
    private final boolean enable;
    private Tracker tracker;

    private Analytics(Context applicationContext, boolean enable, @XmlRes int analyticsResId)
    {
        this.enable = enable;
        if (!enable)
        {
            return;
        }
        // The object is bound to the application context rather than to whatever context was
        // passed in.
        GoogleAnalytics analytics = GoogleAnalytics.getInstance(applicationContext.getApplicationContext());
        // Hits are dispatched in batches every 1800 seconds, that is, every 30 minutes.
        analytics.setLocalDispatchPeriod(1800);
        tracker = analytics.newTracker(analyticsResId);
        tracker.enableAdvertisingIdCollection(true);
        tracker.enableAutoActivityTracking(true);
    }

    public static Analytics getInstance(Context context, boolean enable, @XmlRes int config)
    {
        synchronized (Analytics.class)
        {
            if (instance == null)
            {
                // Later calls return this instance and ignore their arguments.
                instance = new Analytics(context, enable, config);
            }
            return instance;
        }
    }

    public void send(Map<String, String> event)
    {
        if (!enable)
        {
            return;
        }

        tracker.send(event);
    }

    public void sendPurchaseDialogView()
    {
        if (!enable)
        {
            return;
        }

        String screenName = "purchase benefits";
        Product product = new Product().setCategory("purchase");
        HitBuilders.ScreenViewBuilder builder = new HitBuilders.ScreenViewBuilder();
        builder.addImpression(product, screenName);
        // The screen name set on the tracker also stays in effect for later hits sent through it.
        tracker.setScreenName(screenName);
        tracker.send(builder.build());
    }

    public void sendStartPurchase()
    {
        if (!enable)
        {
            return;
        }

        Product product = new Product().setCategory("purchase");
        // A click action on a product in the purchase category marks the start of a purchase.
        ProductAction productAction = new ProductAction(ProductAction.ACTION_CLICK);
        HitBuilders.ScreenViewBuilder builder = new HitBuilders.ScreenViewBuilder().
            addProduct(product).
            setProductAction(productAction);
        tracker.setScreenName("start purchase");
        tracker.send(builder.build());
    }

}
