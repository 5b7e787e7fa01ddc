package com.wellevia.global.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.google.android.gms.safetynet.SafetyNetClient;
import com.wellevia.dfga.sdk.DfgaPlatform;
import com.wellevia.global.base.exception.AppUninstallException;
import com.wellevia.global.base.exception.NativeLoginException;
import com.wellevia.global.base.ui.BaseFragment;
import com.wellevia.global.base.update.config.AppConfig;
import com.wellevia.global.base.utils.PreferenceUtil;
import com.wellevia.global.core.application.GlobalSdk;
import com.wellevia.global.core.bean.LoginBean;
import com.wellevia.global.core.bean.ShareCode;
import com.wellevia.global.core.db.AccountDbHelper;
import com.wellevia.global.core.manager.SdkSessionManager;
import com.wellevia.global.core.platform.LoginLauncher;
import com.wellevia.global.core.platform.PayAssistPlatform;
import com.wellevia.global.core.platform.core.GamePlatformApi;
import com.wellevia.global.core.ui.ActivityLogin;
import com.wellevia.global.core.ui.FragmentAccountBind;
import com.wellevia.global.core.ui.FragmentBindHint;
import com.wellevia.global.core.ui.FragmentCreateHint;
import com.wellevia.global.core.ui.FragmentLoginToken;
import com.wellevia.global.core.ui.FragmentPhone;
import com.wellevia.global.core.ui.FragmentTokenErrorUI;
import com.wellevia.global.core.ui.FragmentUnbindHint;
import com.wellevia.global.login.ThirdLoginManager;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import standin.StandInBilling;
import standin.StandInGameServer;

/** The game-platform SDK's screens, as a player uses them, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class GlobalScreensTest {
    /**
     * Filled only by Ear, in call order.
     */
    private final List<String> heard = new ArrayList<>();
    /**
     * One listener serves as every callback the tests pass, so all results land in the same
     * ordered log.
     */
    private final Ear ear = new Ear();
    private StandInGameServer server;
    private Application app;
    private Activity game;

    @Before
    public void setUp() throws Exception {
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.trampoline());
        // Config, the account database singleton and the pending pay parameter are all static;
        // payBeanParam is found with getField, so it is public.
        for (Field field : new Field[]{AppConfig.class.getDeclaredField("sConfig"),
                AccountDbHelper.class.getDeclaredField("sInstance"), PayAssistPlatform.class.getField("payBeanParam")}) {
            field.setAccessible(true);
            // A static that can be closed, such as an open database helper, is closed before being
            // dropped; a null field fails instanceof, so the first run passes through.
            if (field.get(null) instanceof AutoCloseable) {
                ((AutoCloseable) field.get(null)).close();
            }
            field.set(null, null);
        }
        SdkSessionManager.getInstance().releaseInstance();
        // DfgaPlatform and StandInBilling are process-wide recorders, so earlier tests' entries
        // must go before counts are asserted.
        DfgaPlatform.getInstance().getEvents().clear();
        StandInBilling.getPayments().clear();
        // Port 0 picks a free port; address() supplies the URL written as serverUrl.
        server = StandInGameServer.start(0);
        app = RuntimeEnvironment.getApplication();
        AppConfig.setConfigValue(app, "serverUrl", server.address());
        // Init must follow the serverUrl write, and the callbacks are registered after it on the
        // fresh session.
        GlobalSdk.init(app);
        SdkSessionManager.getInstance().setLoginCallback(ear);
        SdkSessionManager.getInstance().setLogoutCallback(ear);
        game = Robolectric.buildActivity(Activity.class).setup().get();
        idle();
    }

    @After
    public void tearDown() {
        server.stop();
        // Statics are not cleared here; the next setUp clears them.
        RxJavaPlugins.reset();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private ActivityLogin open(Class<? extends BaseFragment> screen, Bundle bundle) {
        // Builds the SDK's own intent for the fragment, so extras travel as they do in the app;
        // bundle may be null.
        ActivityLogin activity = Robolectric.buildActivity(ActivityLogin.class, ActivityLogin.getIntent(game, screen, bundle)).setup().get();
        idle();
        return activity;
    }

    /** The activity the SDK started last, created. */
    @SuppressWarnings("unchecked")
    private Activity next() throws Exception {
        // Takes the oldest unread start; a null intent makes the next line throw.
        Intent intent = shadowOf(app).getNextStartedActivity();
        // The class is loaded by name so any host activity the SDK chose can be built.
        Activity activity = Robolectric.buildActivity((Class<Activity>) Class.forName(intent.getComponent().getClassName()), intent)
                .setup().get();
        idle();
        return activity;
    }

    private static Class<?> screen(Activity activity) {
        // Screens are platform fragments placed in the content view; with no fragment there this
        // throws.
        return activity.getFragmentManager().findFragmentById(android.R.id.content).getClass();
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    private String str(int id) {
        return app.getString(id);
    }

    /** Enters the address on the phone screen the SDK opened last and sends the code: the verify screen. */
    private Activity phoneScreen(String countryCode, String address) throws Exception {
        Activity phone = next();
        // Email flows pass null and leave the country code field untouched.
        if (countryCode != null) {
            type(phone, R.id.global_phone_country_code, countryCode);
        }
        type(phone, R.id.global_phone_account, address);
        click(phone, R.id.global_phone_next);
        return phone;
    }

    private static void enterCode(Activity phone, String code) {
        type(phone, R.id.global_edit_verify_code, code);
        click(phone, R.id.global_btn_vc_login);
    }

    /**
     * Starts a guest session, then clears heard so the guest's own login entry does not count in
     * later assertions.
     */
    private String guest() {
        GamePlatformApi.guestLoginByGame(game, true);
        idle();
        heard.clear();
        return uid();
    }

    private static String uid() {
        return SdkSessionManager.getInstance().getUserInfo().getUid();
    }

    private static List<String> events(String name) {
        // Matches the name followed by a space, so "loginFail {...}" is kept while a longer name
        // that merely starts with it is not.
        return DfgaPlatform.getInstance().getEvents().stream().filter(e -> e.startsWith(name + " ")).collect(Collectors.toList());
    }

    @Test
    public void fragmentBindHint() {
        // With no saved account, the guest button leads to the bind hint.
        ActivityLogin login = open(FragmentLoginToken.class, null);
        click(login, R.id.global_login_guest);
        assertEquals(FragmentBindHint.class, screen(login));
        assertEquals(str(R.string.global_lib_bind_hint_title), text(login, R.id.global_bind_hint_txt));
        click(login, R.id.global_bind_hint_check);
        // Returning false despite the default of true shows the checkbox click stored the choice.
        assertFalse(PreferenceUtil.getBoolean(app, "preference_param_show_bind_hint", true));
        login.onBackPressed();
        idle();
        // Back does not leave the bind hint, and nothing is reported to the game.
        assertEquals(FragmentBindHint.class, screen(login));
        assertTrue(heard.isEmpty());
        click(login, R.id.global_bind_hint_not);
        assertEquals(Collections.singletonList("login " + uid() + " guest"), heard);
        assertTrue(login.isFinishing());

        Bundle bundle = new Bundle();
        LoginBean bean = SdkSessionManager.getInstance().toLoginBean(SdkSessionManager.getInstance().getUserInfo());
        // Clearing the user first proves that "go" restored it from the bean passed in the bundle.
        SdkSessionManager.getInstance().clearUserInfo();
        bundle.putParcelable(FragmentBindHint.BIND_HINT_LOGINBEAN, bean);
        login = open(FragmentBindHint.class, bundle);
        click(login, R.id.global_bind_hint_go);
        assertEquals(FragmentAccountBind.class, screen(login));
        assertEquals(bean.getUid(), uid());

        bundle = new Bundle();
        bundle.putInt(FragmentBindHint.BIND_HINT_TYPE, 2);
        login = open(FragmentBindHint.class, bundle);
        // Type 2 hides the checkbox and turns the decline button into logout, which clears the
        // user and reports "logout".
        assertEquals(View.GONE, login.findViewById(R.id.global_bind_hint_check).getVisibility());
        assertEquals(str(R.string.global_lib_logout), text(login, R.id.global_bind_hint_not));
        click(login, R.id.global_bind_hint_not);
        assertNull(SdkSessionManager.getInstance().getUserInfo());
        assertEquals("logout", heard.get(heard.size() - 1));
        assertTrue(login.isFinishing());
    }

    @Test
    public void fragmentCreateHint() {
        ActivityLogin login = open(FragmentCreateHint.class, null);
        // With no user signed in, ensure does nothing: no toast, and the screen stays.
        click(login, R.id.global_create_hint_ensure);
        assertFalse(login.isFinishing());
        assertNull(ShadowToast.getLatestToast());

        String old = guest();
        login = open(FragmentCreateHint.class, null);
        // The next SafetyNet check fails, so the first ensure shows the network toast and records
        // a failed event.
        SafetyNetClient.failNext("no network");
        click(login, R.id.global_create_hint_ensure);
        assertEquals(str(R.string.global_lib_net_error_hint), ShadowToast.getTextOfLatestToast());
        click(login, R.id.global_create_hint_ensure);
        // The second ensure creates a new guest account, replacing the old uid.
        assertNotEquals(old, uid());
        assertEquals(Collections.singletonList("login " + uid() + " guest"), heard);
        assertTrue(login.isFinishing());
        // Both events carry the old uid, recorded while it was still the current user.
        assertEquals(Arrays.asList("createAccountResult {type=Guest, uid=" + old + ", result=failed}",
                "createAccountResult {type=Guest, uid=" + old + ", result=success}"), events("createAccountResult"));

        login = open(FragmentCreateHint.class, null);
        click(login, R.id.global_create_hint_cancel);
        assertTrue(login.isFinishing());
        assertEquals(2, events("createAccountEnter").size());
        assertEquals(1, events("createAccountCancel").size());
    }

    @Test
    public void fragmentPhoneVerifyCode() throws Exception {
        LoginLauncher.startPhoneLogin(game, ear);
        Activity phone = phoneScreen("81", "5551234");
        // While the countdown runs the button shows the seconds left and cannot be clicked.
        assertTrue(text(phone, R.id.global_btn_get_vc).matches("\\d+ s"));
        assertFalse(phone.findViewById(R.id.global_btn_get_vc).isClickable());
        // Moves the looper clock past the wait, so the button turns back into the retry text.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals(str(R.string.global_lib_retry_code), text(phone, R.id.global_btn_get_vc));
        assertTrue(phone.findViewById(R.id.global_btn_get_vc).isClickable());
        click(phone, R.id.global_btn_vc_login);
        // Logging in with an empty code only shows the hint toast.
        assertEquals(str(R.string.global_lib_phone_verify_code_hint), ShadowToast.getTextOfLatestToast());
        enterCode(phone, "wrong");
        assertEquals(Collections.singletonList("loginFail {type=Phone, source=user, reason=1003:wrong verification code}"),
                events("loginFail"));
        // Resending gets a fresh code, which then logs in and reports "phone" plus the uid.
        click(phone, R.id.global_btn_get_vc);
        String code = server.codeSentTo("+81 5551234");
        enterCode(phone, code);
        assertTrue(heard.get(0).matches("phone \\d+"));
        assertTrue(phone.isFinishing());

        // Back within the wait: no new code, the countdown goes on.
        LoginLauncher.startPhoneLogin(game, ear);
        phone = phoneScreen("81", "5551234");
        // Re-entering the same number during the wait sends nothing, so no new code is stored for
        // it.
        assertNull(server.codeSentTo("+81 5551234"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // The countdown started at the send keeps running; two seconds on it still shows a value
        // in the fifties, for example 58 s.
        assertTrue(text(phone, R.id.global_btn_get_vc).matches("5\\d s"));
        // The header back returns to the number step with the number kept; a further Back cancels
        // through PhoneResultListener.onCancel.
        click(phone, R.id.global_head_nav_back);
        assertEquals("5551234", text(phone, R.id.global_phone_account));
        phone.onBackPressed();
        idle();
        assertEquals("phone cancel", heard.get(1));

        heard.clear();
        String guest = guest();
        LoginLauncher.startPhoneScreen(game, ear, false, true);
        // The leading space and capitals are stripped from the address, as the lowercase key the
        // code is stored under shows.
        phone = phoneScreen(null, " Player@Example.com");
        // These flags open the screen for binding, so the button shows the bind text and success
        // reports the guest's uid.
        assertEquals(str(R.string.global_lib_phone_bind_text), text(phone, R.id.global_btn_vc_login));
        enterCode(phone, server.codeSentTo("player@example.com"));
        assertEquals(Collections.singletonList("phone " + guest), heard);
    }

    @Test
    public void fragmentPmtSelect() throws Exception {
        PayAssistPlatform.PayBeanParam order = new PayAssistPlatform.PayBeanParam();
        order.orderId = "order-1";
        order.productId = "gems";
        order.amount = "0.99";
        PayAssistPlatform.pay(game, order, ear);
        // Without a signed-in user the pay screen finishes at once.
        assertTrue(next().isFinishing());

        guest();
        SdkSessionManager.getInstance().setAppKey("key-1");
        PayAssistPlatform.pay(game, order, ear);
        Activity pay = next();
        // The two checkboxes act as a pair: checking one unchecks the other.
        click(pay, R.id.global_web_p_check);
        CheckBox local = pay.findViewById(R.id.global_local_p_check);
        CheckBox web = pay.findViewById(R.id.global_web_p_check);
        assertEquals("false true", local.isChecked() + " " + web.isChecked());
        click(pay, R.id.global_local_p_check);
        assertEquals("true false", local.isChecked() + " " + web.isChecked());
        click(pay, R.id.global_web_p_check);
        click(pay, R.id.global_lib_p_confirm);
        // currency is null because the order never set it.
        assertEquals(Collections.singletonList("web {appKey=key-1, orderId=order-1, productId=gems, amount=0.99, currency=null}"),
                StandInBilling.getPayments());
        // A web payment reports false to the game while its screen finishes.
        assertEquals(Collections.singletonList("pay order-1 false"), heard);
        assertTrue(pay.isFinishing());
    }

    @Test
    public void fragmentTokenErrorUI() throws Exception {
        guest();
        LoginBean stale = SdkSessionManager.getInstance().toLoginBean(SdkSessionManager.getInstance().getUserInfo());
        stale.setToken("stale");
        // A saved account with a bad token makes token login fall into the error screen.
        AccountDbHelper.getInstance().saveAccount(stale);
        // Hint turned off so a guest login finishes instead of stopping at the bind hint.
        PreferenceUtil.put(app, "preference_param_show_bind_hint", false);
        ActivityLogin login = open(FragmentLoginToken.class, null);
        click(login, R.id.global_login_token_login);
        assertEquals(FragmentTokenErrorUI.class, screen(login));
        login.onBackPressed();
        idle();
        // Back is ignored on the error screen.
        assertEquals(FragmentTokenErrorUI.class, screen(login));
        click(login, R.id.global_token_error_cancel);
        assertEquals(FragmentLoginToken.class, screen(login));
        assertEquals(str(R.string.global_lib_login_cancel), ShadowToast.getTextOfLatestToast());
        click(login, R.id.global_login_token_login);
        // Ensure logs in again as the stored account's uid.
        click(login, R.id.global_token_error_ensure);
        assertEquals(Collections.singletonList("login " + stale.getUid() + " guest"), heard);
        assertTrue(login.isFinishing());

        // Each type retries its own way: 7 through the phone form, 8 through the email form, and
        // 24 with no input, as the login types in the final log show.
        for (int type : new int[]{7, 8, 24}) {
            Bundle bundle = new Bundle();
            bundle.putInt(FragmentTokenErrorUI.LOGIN_TYPE, type);
            login = open(FragmentTokenErrorUI.class, bundle);
            click(login, R.id.global_token_error_ensure);
            if (type == 7) {
                enterCode(phoneScreen("1", "5550100"), server.codeSentTo("+1 5550100"));
            } else if (type == 8) {
                enterCode(phoneScreen(null, "a@example.com"), server.codeSentTo("a@example.com"));
            }
            assertTrue(login.isFinishing());
        }
        // The last word of each entry is the login type the SDK reported.
        assertEquals(Arrays.asList("guest", "phone", "email", "google"),
                heard.stream().map(h -> h.substring(h.lastIndexOf(' ') + 1)).collect(Collectors.toList()));
        // Only the type 7 retry records a phone loginSuccess event.
        assertEquals(1, events("loginSuccess").stream().filter(e -> e.contains("type=Phone")).count());
    }

    @Test
    public void fragmentUnbindHint() {
        guest();
        PreferenceUtil.put(app, "preference_param_show_bind_hint", false);
        ActivityLogin login = open(FragmentAccountBind.class, null);
        // The first click binds the account, and the button's text switches to the unbind label.
        click(login, R.id.global_account_bind_google);
        assertEquals("Unbind Google", text(login, R.id.global_account_bind_google));
        click(login, R.id.global_account_bind_google);
        assertEquals(FragmentUnbindHint.class, screen(login));
        assertEquals(str(R.string.global_lib_unbind_unique_hint_content), text(login, R.id.global_confirm_content));
        click(login, R.id.global_confirm_cancel);
        // Cancelling the unbind hint records a failed unbind and keeps the binding listed as "24".
        assertEquals(Collections.singletonList("unbindFail {uid=" + uid() + ", reason=third_auth_cancel, type=Google}"),
                events("unbindFail"));
        assertEquals(Collections.singletonList("24"), SdkSessionManager.getInstance().getUserInfo().getThirdUsers());
        click(login, R.id.global_account_bind_google);
        // Ensure removes the binding and returns to the bind screen.
        click(login, R.id.global_confirm_ensure);
        assertEquals(FragmentAccountBind.class, screen(login));
        assertEquals("Bind Google", text(login, R.id.global_account_bind_google));
        assertTrue(SdkSessionManager.getInstance().getUserInfo().getThirdUsers().isEmpty());
    }

    @Test
    public void baseLoginFragmentFlows() throws Exception {
        String guest = guest();
        PreferenceUtil.put(app, "preference_param_show_bind_hint", false);
        String migrationCode = SdkSessionManager.getInstance().getUserInfo().getInheritCode();
        // The generated code comes back through Ear.onSuccess as the first log entry.
        GamePlatformApi.createShareCode(game, SdkSessionManager.getInstance().getUserInfo().getToken(), guest, ear);
        idle();
        // Removing it leaves heard holding only the loop's logins.
        String shareCode = heard.remove(0);
        int[] ways = {R.id.global_login_token_login, R.id.global_login_guest, R.id.global_login_phone, R.id.global_login_email,
                R.id.global_login_facebook, R.id.global_login_migration_code, R.id.global_login_share_code};
        // Each way opens a fresh login screen and must end with it finishing; phone, email and
        // code logins need the extra steps below.
        for (int way : ways) {
            ActivityLogin login = open(FragmentLoginToken.class, null);
            click(login, way);
            if (way == R.id.global_login_phone) {
                enterCode(phoneScreen("44", "7700900"), server.codeSentTo("+44 7700900"));
            } else if (way == R.id.global_login_email) {
                enterCode(phoneScreen(null, "b@example.com"), server.codeSentTo("b@example.com"));
            } else if (way == R.id.global_login_migration_code || way == R.id.global_login_share_code) {
                Activity codeLogin = next();
                type(codeLogin, R.id.global_migration_code_edit, way == R.id.global_login_share_code ? shareCode : migrationCode);
                click(codeLogin, R.id.global_migration_code_ensure);
            }
            assertTrue(login.isFinishing());
        }
        // Entries read "login uid type", so word 1 is the uid of the account that way created.
        String phone = heard.get(2).split(" ")[1];
        String email = heard.get(3).split(" ")[1];
        String facebook = heard.get(4).split(" ")[1];
        // Token, guest, migration and share code all resolve to the original guest.
        assertEquals(Arrays.asList("login " + guest + " guest", "login " + guest + " guest", "login " + phone + " phone",
                "login " + email + " email", "login " + facebook + " facebook", "login " + guest + " guest",
                "login " + guest + " guest"), heard);

        ActivityLogin login = open(FragmentLoginToken.class, null);
        // The next third-party login throws this, which the screen shows as a toast instead of
        // finishing.
        ThirdLoginManager.getInstance().failNext(new AppUninstallException("no app"));
        click(login, R.id.global_login_google);
        assertEquals("Google is not installed on this device.", ShadowToast.getTextOfLatestToast());
        ThirdLoginManager.getInstance().failNext(new NativeLoginException("Signed out of Google"));
        click(login, R.id.global_login_google);
        assertEquals("Signed out of Google", ShadowToast.getTextOfLatestToast());
        // A cancelled attempt shows the cancel toast, and the login screen stays open.
        ThirdLoginManager.getInstance().cancelNext();
        click(login, R.id.global_login_google);
        assertEquals(str(R.string.global_lib_login_cancel), ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());
    }

    /** Writes down what the game and the screens' listeners hear. */
    private class Ear implements IGlobalSdkAPICallback.ILoginCallback, IGlobalSdkAPICallback.ILogoutCallback,
            IGlobalSdkAPICallback.IPayCallback, IGlobalSdkAPICallback.IGenerateShareCodeCallback,
            FragmentPhone.PhoneResultListener {
        /**
         * Writes into the outer test's heard list; the two onSuccess overloads are told apart by
         * argument type, ShareCode or LoginBean.
         */
        @Override
        public void onLoginSuccess(String uid, String channel, String type) {
            heard.add("login " + uid + " " + type);
        }

        @Override
        public void onLoginCancel() {
            heard.add("login cancel");
        }

        @Override
        public void onLoginFail(int code, String msg, String traceId) {
            heard.add("login fail " + code);
        }

        @Override
        public void onDisagreePrivacy() {
        }

        @Override
        public void onLogout() {
            heard.add("logout");
        }

        @Override
        public void onPayResult(String orderId, boolean paid) {
            heard.add("pay " + orderId + " " + paid);
        }

        @Override
        public void onSuccess(ShareCode shareCode) {
            heard.add(shareCode.getShareCode());
        }

        @Override
        public void onFail(int code, String msg) {
            heard.add("share fail " + code);
        }

        @Override
        public void onCancel() {
            // Distinct from "login cancel" so tests can tell which interface reported the cancel.
            heard.add("phone cancel");
        }

        @Override
        public void onSuccess(LoginBean loginBean) {
            heard.add("phone " + loginBean.getUid());
        }
    }
}
