/*
 * Holds one pending order in the static payBeanParam and the game's pay callback in the session,
 * then opens the payment choice screen. The web payment reads that stored order, while localPay
 * takes every field as an argument. Both send an ordered map of order fields to StandInBilling.pay
 * under a channel name, "local" or "web". The billing result comes back through onPayResult to
 * whichever pay callback the session holds at that time.
 */
package com.wellevia.global.core.platform;

import android.content.Context;

import com.wellevia.global.core.IGlobalSdkAPICallback;
import com.wellevia.global.core.manager.SdkSessionManager;
import com.wellevia.global.core.ui.ActivityLogin;
import com.wellevia.global.core.ui.FragmentPmtSelect;

import java.util.LinkedHashMap;
import java.util.Map;

import standin.StandInBilling;

/**
 * The game's payments: the player chooses the local payment (the store's billing) or the web
 * payment, and the game's pay callback hears whether the order was paid.
 */
public class PayAssistPlatform {

    /**
     * The order being paid.
     */
    public static PayBeanParam payBeanParam;

    /**
     * Every field, the amount included, is a string as passed in; nothing here parses or checks
     * them.
     */
    public static class PayBeanParam {
        public String productId;
        public String productName;
        public String amount;
        public String currency;
        public String orderId;
        public String serverId;
        public String roleId;
        public String extra;
        public String notifyUrl;
    }

    /**
     * Opens the payment choice for the order.
     */
    public static void pay(Context context, PayBeanParam order, IGlobalSdkAPICallback.IPayCallback callback) {
        // Overwrites any earlier order, so after a second pay call, webPay pays the second order.
        payBeanParam = order;
        SdkSessionManager.getInstance().setPayCallback(callback);
        context.startActivity(ActivityLogin.getIntent(context, FragmentPmtSelect.class, null));
    }

    public static void localPay(String productId, String productName, String amount, String currency, String orderId,
                                String serverId, String roleId, String extra, String notifyUrl) {
        // LinkedHashMap keeps the keys in the order they are put, so the billing call sees them in
        // this order.
        Map<String, String> order = new LinkedHashMap<>();
        order.put("productId", productId);
        order.put("productName", productName);
        order.put("amount", amount);
        order.put("currency", currency);
        order.put("orderId", orderId);
        order.put("serverId", serverId);
        order.put("roleId", roleId);
        order.put("extra", extra);
        order.put("notifyUrl", notifyUrl);
        StandInBilling.pay("local", order, PayAssistPlatform::onPayResult);
    }

    /**
     * Pays the pending order on the web payment page of the game's app key.
     */
    public static void webPay(String appKey) {
        // Only appKey and four fields of the stored order go to the web payment; pay must have
        // stored an order first, or payBeanParam.orderId throws NullPointerException.
        Map<String, String> order = new LinkedHashMap<>();
        order.put("appKey", appKey);
        order.put("orderId", payBeanParam.orderId);
        order.put("productId", payBeanParam.productId);
        order.put("amount", payBeanParam.amount);
        order.put("currency", payBeanParam.currency);
        StandInBilling.pay("web", order, PayAssistPlatform::onPayResult);
    }

    /**
     * With no pay callback in the session, the result is dropped.
     */
    private static void onPayResult(String orderId, boolean paid) {
        IGlobalSdkAPICallback.IPayCallback callback = SdkSessionManager.getInstance().getPayCallback();
        if (callback != null) {
            callback.onPayResult(orderId, paid);
        }
    }
}
