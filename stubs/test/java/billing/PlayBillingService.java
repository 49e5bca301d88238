/*
 * Stands in for the Google Play billing service (the Play Store's, not rebuilt): the binder a run hands to the
 * app when it binds to com.android.vending.billing.InAppBillingService.BIND. It answers unpaid: billing is not
 * supported (3, billing unavailable), or, once a test's own call says it is, it offers no buy intent. Nothing
 * is bought.
 */
package billing;

import android.os.Bundle;

import com.android.vending.billing.IInAppBillingService;

public class PlayBillingService extends IInAppBillingService.Stub {

    public static final String BIND_ACTION = "com.android.vending.billing.InAppBillingService.BIND";
    public static final String PACKAGE = "com.android.vending";

    private boolean supported;

    /** Only a test calls this: billing is then supported, still without a buy intent. */
    public void setBillingSupported(boolean supported) {
        this.supported = supported;
    }

    @Override
    public int isBillingSupported(int apiVersion, String packageName, String type) {
        return supported ? 0 : 3;
    }

    @Override
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        Bundle bundle = new Bundle();
        bundle.putInt("RESPONSE_CODE", 0);
        return bundle;
    }
}
