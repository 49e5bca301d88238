/*
 * Shared singleton that binds to the in-app billing service as soon as the class loads and starts
 * purchases through it. The connection callback stores the service interface and signals the
 * connected condition under lock. buyProduct checks billing support, asks for a buy intent and,
 * for codes 0 or 8, launches the purchase screen from the given activity. Other failure outcomes
 * go to the message listeners on the UI thread.
 */
package app.purchase;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import app.quavanix.core.store.product.PurchaseResult;

import com.android.vending.billing.IInAppBillingService;
import com.t11.skyview.MainActivity;
import com.t11.skyview.R;

import java.util.ArrayList;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

    public class PurchaseManager {

        /**
         * Built when the class is first loaded, so MainActivity.appContext must already be set
         * because the constructor binds at that moment.
         */
        public static final PurchaseManager shared = new PurchaseManager();
        /**
         * Null until the connection completes and again after a disconnect; buyProduct calls it
         * directly, so it needs a live connection.
         */
        public IInAppBillingService service;
        public ArrayList<String> productIds = new ArrayList<>();
        public final Lock lock = new ReentrantLock();
        /**
         * Signalled while lock is held each time the service connects; a waiter must hold lock and
         * await this condition.
         */
        public final Condition connected =  lock.newCondition();
        /**
         * Walked on the UI thread by notifyMessage; addMessageListener skips null and duplicates.
         */
        public ArrayList<MessageListener> messageListeners;
        public ArrayList<PurchaseResultListener> purchaseListeners;

        public interface MessageListener {
            void onMessage(String message, int result);
        }

        public interface PurchaseResultListener {
            void onPurchaseResult(PurchaseResult result);
        }


        public void buyProduct(final Activity activity, String productId) {
            String packageName = activity.getPackageName();
            try {
                // The first argument is billing API version 3 and "inapp" is the product type; any
                // nonzero code reports an error and ends the purchase.
                int responseCode = service.isBillingSupported(3, packageName, "inapp");
                if (responseCode != 0) {
                    // failed
                    notifyMessage(activity, activity.getString(R.string.s_PURCHASE_UNKNOWN_ERROR), responseCode);
                    return;
                }

                // The last argument goes to the service as the developer payload.
                Bundle buyIntentBundle = service.getBuyIntent(3, packageName, productId, "inapp", "bGoa+V7g/yqDXvKRqq+JTFn4uQZbPiQJo4pf9RzJ");
                responseCode = buyIntentBundle.getInt("RESPONSE_CODE");
                boolean errorIsSet = false;
                // Codes 0 and 8 go on to the purchase screen, 1 and 7 end with no message, 3
                // reports an error with its code, and any other code reports a generic reason with
                // -1.
                switch (responseCode) {
                    case 0:
                        errorIsSet = true;
                        break;
                    case 1:
                        break;
                    case 3:
                        notifyMessage(activity, activity.getString(R.string.s_PURCHASE_UNKNOWN_ERROR), responseCode);
                        break;
                    case 7:
                        break;
                    case 8:
                        errorIsSet = true;
                        break;
                    default:
                        notifyMessage(activity, activity.getResources().getString(R.string.s_PURCHASE_REASON_UNKNOWN), -1);
                        break;
                }
                // True only for codes 0 and 8.
                if (errorIsSet) {
                    PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
                    if (pendingIntent != null) {
                        // Request code 133742 is how the activity's result callback must recognise
                        // this purchase; the three zeros are the flag mask, flag values and extra
                        // flags.
                        activity.startIntentSenderForResult(pendingIntent.getIntentSender(), 133742, new Intent(), Integer.valueOf(0), Integer.valueOf(0), Integer.valueOf(0));
                    } else {
                        // Reached when the bundle holds no BUY_INTENT; reported with code -1.
                        notifyMessage(activity, activity.getString(2131755343), -1);
                    }
                }
            } catch (RemoteException e1) {
                // Remote and intent-sender failures both pass their localized message with code
                // -1, the same code as the generic cases.
                notifyMessage(activity, e1.getLocalizedMessage(), -1);
            } catch (IntentSender.SendIntentException e2) {
                notifyMessage(activity, e2.getLocalizedMessage(), -1);
            }

        }

        public PurchaseManager() {

            // On connect, stores the converted binder and wakes one thread waiting on connected.
            // On disconnect, clears service. The connection is handed to the Play billing service.
            Intent billing = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
            MainActivity.appContext.bindService(billing, new ServiceConnection() {
                @Override
                public void onServiceConnected(ComponentName name, IBinder service) {

                    // Stored before signalling, so a thread woken from connected finds service
                    // already set.
                    PurchaseManager.this.service = IInAppBillingService.Stub.asInterface(service);
                    // Condition.signal must run while lock is held, hence the lock and unlock
                    // around it.
                    lock.lock();
                    connected.signal();
                    lock.unlock();
                }

                @Override
                public void onServiceDisconnected(ComponentName name) {
                    // Leaves the lists and the condition untouched; a later reconnect sets service
                    // again and signals.
                    PurchaseManager.this.service = null;
                }
            }, Context.BIND_AUTO_CREATE);

            // Created after bindService is called; the connection callbacks touch only service,
            // lock and connected, so this order does not affect them.
            messageListeners = new ArrayList<>();
            purchaseListeners = new ArrayList<>();

            productIds.add("skyview.brightestsatellites");

        }

        /**
         * Execute a task on the UI thread and notify the message listeners of the result.
         *
         * @param activity         The current activity used to execute the task on the UI thread.
         * @param message          The user message.
         * @param billingResultCode The billing result code.
         */
         public final void notifyMessage(final Activity activity, final String message, final int billingResultCode) {
            // runOnUiThread runs the loop immediately when already on the UI thread and posts it
            // otherwise, so listeners always run there.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    for (MessageListener messageListener : PurchaseManager.this.messageListeners) {
                        messageListener.onMessage(message, billingResultCode);
                    }
                }
            });
        }

        public void addMessageListener(MessageListener listener) {

            // Ignores null and listeners already present, so each listener gets one call per
            // message.
            if (listener != null && !messageListeners.contains(listener)) {
                messageListeners.add(listener);
            }
        }


    }
