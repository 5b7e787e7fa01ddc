/*
 * Stand-in for the billing behind PayAssistPlatform (the store's in-app billing and the web
 * payment page), which cannot be had here. It keeps each payment it is handed, as its way
 * ("local" or "web") and the order, and answers it on the main looper: not paid.
 */
package standin;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class StandInBilling {
    private static final List<String> payments = new ArrayList<>();

    public interface PayListener {
        void onPayResult(String orderId, boolean paid);
    }

    private StandInBilling() {
    }

    /** The payments so far, each as its way, a space and its order. */
    public static synchronized List<String> getPayments() {
        return payments;
    }

    public static synchronized void pay(String way, Map<String, String> order, PayListener listener) {
        payments.add(way + " " + order);
        new Handler(Looper.getMainLooper()).post(() -> listener.onPayResult(order.get("orderId"), false));
    }
}
