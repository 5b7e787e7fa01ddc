/*
 * Takes a LoginBean the server returned and decides what still stands between it and a finished
 * login. A deleted account goes to recovery, privacy terms or a password to set are asked for
 * first, and a guest login may be offered a bind. Every path that finishes calls
 * handleLoginSuccess(Context, LoginBean), which makes the account the session's user, stores it on
 * the device and tells the game's login callback. dispatchLogin serves logins made outside the
 * login screens and opens screens by intent. The Activity and BaseFragment overload serves logins
 * made on those screens and switches the front fragment instead.
 */
package com.wellevia.global.core.platform;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.wellevia.global.base.commom.ResourceUtil;
import com.wellevia.global.base.ui.BaseFragment;
import com.wellevia.global.base.utils.PreferenceUtil;
import com.wellevia.global.core.IGlobalSdkAPICallback;
import com.wellevia.global.core.bean.LoginBean;
import com.wellevia.global.core.common.Constant;
import com.wellevia.global.core.db.AccountDbHelper;
import com.wellevia.global.core.manager.SdkSessionManager;
import com.wellevia.global.core.ui.ActivityLogin;
import com.wellevia.global.core.ui.FragmentAccountRecovery;
import com.wellevia.global.core.ui.FragmentBindHint;
import com.wellevia.global.core.utils.ConvertUtil;
import com.wellevia.global.core.utils.DialogUtil;

/**
 * The steps after the server has logged a player in.
 */
public class LoginResultHandler {

    /**
     * As GamePlatformApi.loginByMobilePhone routes its login: a deleted account goes to recovery,
     * privacy terms still to agree are asked first, any other login succeeds.
     */
    public static void dispatchLogin(Context context, LoginBean loginBean) {
        // getClientDeleted() of 1 wins over everything else, so a deleted account never reaches
        // the privacy check.
        if (loginBean.getClientDeleted() == 1) {
            onAccountDeleted(context, loginBean);
        } else if (!TextUtils.isEmpty(loginBean.getUserPrivacyContent())) {
            showPrivacy(context, loginBean);
        } else {
            handleLoginSuccess(context, loginBean);
        }
    }

    /**
     * Ends a login made on the SDK's login screens, fragment being the one in front: a deleted
     * account goes to its recovery screen; a password to set is asked for first; a guest login
     * (loginType 0) is offered to bind the account, while the player has not turned that prompt
     * off, and the prompt finishes the login; any other login succeeds and the screens close.
     */
    public static void handleLoginSuccess(final Activity activity, final BaseFragment fragment,
                                          final LoginBean loginBean, final int loginType) {
        // Deletion is checked first here too; the recovery screen replaces the front fragment,
        // with recovery_account_from_ui true.
        if (loginBean.getClientDeleted() == 1) {
            fragment.switchFragment(FragmentAccountRecovery.class, recoveryBundle(loginBean, true));
        } else if (loginBean.getNeedSetPassword() == 1) {
            // The login goes on only from the dialog's button callback, which ignores which button
            // was pressed and always calls finishLogin.
            DialogUtil.showSetPasswordDialog(activity, (dialog, which) -> finishLogin(activity, fragment, loginBean, loginType));
        } else {
            finishLogin(activity, fragment, loginBean, loginType);
        }
    }

    private static void finishLogin(Activity activity, BaseFragment fragment, LoginBean loginBean, int loginType) {
        // Example: a guest login (loginType 0) with the preference never set reads the default
        // true and shows the bind prompt. A loginType of 0 with the preference false, or any other
        // loginType, finishes the login and closes the activity.
        if (loginType == 0 && PreferenceUtil.getBoolean(activity, "preference_param_show_bind_hint", true)) {
            Bundle bundle = new Bundle();
            bundle.putParcelable(FragmentBindHint.BIND_HINT_LOGINBEAN, loginBean);
            // The pending LoginBean travels to the prompt, and activity.finish() is not called on
            // this path; the login finishes later through skipBind or the bind screen.
            fragment.switchFragment(FragmentBindHint.class, bundle);
        } else {
            // Success is reported before the host activity closes.
            handleLoginSuccess(activity, loginBean);
            activity.finish();
        }
    }

    /**
     * The bind prompt's "not now": the login succeeds without a bound account.
     */
    public static void skipBind(Activity activity, LoginBean loginBean) {
        handleLoginSuccess(activity, loginBean);
    }

    /**
     * Ends every login: the account becomes the session's user, is stored on the device, and the
     * game hears its uid, the channel and the game's name of its login type.
     */
    public static void handleLoginSuccess(Context context, LoginBean loginBean) {
        // The session is updated before the device store and the callback, so the game's callback
        // already finds the new user in the session.
        SdkSessionManager.getInstance().saveLoginInfo(loginBean);
        AccountDbHelper.getInstance().saveAccount(loginBean);
        IGlobalSdkAPICallback.ILoginCallback callback = SdkSessionManager.getInstance().getLoginCallback();
        if (callback != null) {
            // The channel comes from the context, and loginBean's own login type is converted to
            // the game's name for it.
            callback.onLoginSuccess(loginBean.getUid(), Constant.getChannelId(context),
                    ConvertUtil.toThirdLoginType(loginBean.getLoginType()));
        }
    }

    /**
     * Opens the recovery screen of an account waiting for deletion.
     */
    public static void onAccountDeleted(Context context, LoginBean loginBean) {
        // recovery_account_from_ui false marks a recovery opened outside the login screens, where
        // a new ActivityLogin is started instead of a fragment being switched.
        context.startActivity(ActivityLogin.getIntent(context, FragmentAccountRecovery.class, recoveryBundle(loginBean, false)));
    }

    /**
     * Both recovery paths put the same keys; only recovery_account_from_ui tells them apart.
     */
    private static Bundle recoveryBundle(LoginBean loginBean, boolean fromUi) {
        Bundle bundle = new Bundle();
        bundle.putString("recovery_account_hint_text", loginBean.getRecoverExpireMessage());
        bundle.putString("recovery_account_uid", loginBean.getUid());
        bundle.putString("recovery_account_token", loginBean.getToken());
        bundle.putBoolean("recovery_account_from_ui", fromUi);
        return bundle;
    }

    /**
     * Asks the player to agree to the account's privacy terms: agreeing ends the login, refusing
     * tells the game onDisagreePrivacy.
     */
    public static void showPrivacy(final Context context, final LoginBean loginBean) {
        // setCancelable(false) keeps back presses and outside touches from dismissing the dialog,
        // so the login waits on one of the two buttons.
        new AlertDialog.Builder(context)
                .setMessage(loginBean.getUserPrivacyContent())
                .setPositiveButton(ResourceUtil.getString(context, "global_lib_privacy_agree"),
                        (dialog, which) -> handleLoginSuccess(context, loginBean))
                .setNegativeButton(ResourceUtil.getString(context, "global_lib_privacy_disagree"), (dialog, which) -> {
                    // Refusing saves nothing to the session or the device; only the game hears of
                    // it, if a login callback is set.
                    IGlobalSdkAPICallback.ILoginCallback callback = SdkSessionManager.getInstance().getLoginCallback();
                    if (callback != null) {
                        callback.onDisagreePrivacy();
                    }
                })
                .setCancelable(false)
                .show();
    }
}
