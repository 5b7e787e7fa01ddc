package com.wellevia.global.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.wellevia.dfga.sdk.DfgaPlatform;
import com.wellevia.global.base.update.config.AppConfig;
import com.wellevia.global.core.application.GlobalSdk;
import com.wellevia.global.core.bean.ShareCode;
import com.wellevia.global.core.bean.ThirdInfo;
import com.wellevia.global.core.db.AccountDbHelper;
import com.wellevia.global.core.db.AccountInfo;
import com.wellevia.global.core.manager.SdkSessionManager;
import com.wellevia.global.core.platform.core.GamePlatformApi;
import com.wellevia.global.core.ui.FragmentAccountRecovery;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import standin.StandInGameServer;

/** The game-platform SDK's game calls that need no screen, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class GamePlatformApiTest {
    /**
     * Every callback outcome in arrival order, one string each; tests clear it after setup logins
     * so only the steps under test remain.
     */
    private final List<String> heard = new ArrayList<>();
    /**
     * One recorder is both the session's login callback and every per-call callback, so all
     * outcomes land in the same list in order.
     */
    private final Ear ear = new Ear();
    private StandInGameServer server;
    private Application app;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        // Makes io-scheduled Rx work run synchronously on the caller, so requests finish within
        // the call and only main-looper delivery is left for idle(); tearDown undoes this.
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.trampoline());
        // Static caches outlive a test in the same process; clearing the cached config, the
        // account database helper, the session and the recorded analytics events keeps one test's
        // login from leaking into the next.
        clear(AppConfig.class, "sConfig");
        clear(AccountDbHelper.class, "sInstance");
        SdkSessionManager.getInstance().releaseInstance();
        DfgaPlatform.getInstance().getEvents().clear();
        server = StandInGameServer.start(0);
        app = RuntimeEnvironment.getApplication();
        AppConfig.setConfigValue(app, "serverUrl", server.address());
        GlobalSdk.init(app);
        SdkSessionManager.getInstance().setLoginCallback(ear);
        // A real, fully set up activity; argumentChecks shows that a null context or a plain
        // Application is refused.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Lets init's queued main-thread work finish, so every test begins with isInitFinished
        // true.
        idle();
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
        // Restores the default io scheduler that setUp replaced.
        RxJavaPlugins.reset();
        // Cleared again so a config pointing at this stopped server can't reach a later test in
        // the same process.
        clear(AppConfig.class, "sConfig");
    }

    /**
     * Nulls a private static field by reflection; a renamed field in the SDK makes setUp fail here
     * with NoSuchFieldException.
     */
    private static void clear(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }

    private static void idle() {
        // Runs every task queued on Robolectric's paused main looper, which is where the SDK's
        // callbacks and dialogs arrive.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Logs a guest in and gives the account the device stores. */
    private AccountInfo guestLogin() {
        GamePlatformApi.guestLoginByGame(activity, true);
        idle();
        // Drops the setup login's own callback so the caller's checks see only later outcomes.
        heard.clear();
        return AccountDbHelper.getInstance().getAccounts().get(0);
    }

    /**
     * Throws NullPointerException when no one is logged in, since getUserInfo is then null (see
     * deleteGuestToUnBind).
     */
    private String sessionToken() {
        return SdkSessionManager.getInstance().getUserInfo().getToken();
    }

    /**
     * Init fetched the config, getDeviceTokens lists the current session before the older guest,
     * and a restart the server refuses falls back to the cached config.
     */
    @Test
    public void globalSdkInitThenGetDeviceTokens() {
        SdkSessionManager session = SdkSessionManager.getInstance();
        assertTrue(session.isInitFinished());
        assertEquals(server.address() + "/terms", session.getTermsUrl());

        AccountInfo first = guestLogin();
        // A second guest is made from the first one's token, so the device now stores two
        // accounts; this callback's result is ignored.
        GamePlatformApi.newGuestLoginByGame(activity, first.getToken(), "google", true, (uid, token) -> { });
        idle();
        GamePlatformApi.getDeviceTokens(activity, accounts -> {
            for (AccountInfo account : accounts) {
                heard.add(account.getUid() + " " + account.getToken());
            }
        });
        // Still empty here: the accounts callback is posted to the main looper, not called inline.
        assertTrue(heard.isEmpty());
        idle();
        assertEquals(Arrays.asList(session.getUserInfo().getUid() + " " + sessionToken(),
                first.getUid() + " " + first.getToken()), heard);

        // The next start finds the server refusing the app: the cached config is used.
        server.switchOff("100001");
        // Releasing the session and calling init again acts as a fresh app start, while
        // AppConfig's cache is kept because sConfig is not cleared.
        session.releaseInstance();
        GlobalSdk.init(app);
        // Init does not finish synchronously; it completes only once the main looper runs.
        assertFalse(SdkSessionManager.getInstance().isInitFinished());
        idle();
        assertTrue(SdkSessionManager.getInstance().isInitFinished());
        // The terms URL still resolves although the server refused the app, because it comes from
        // the cached config.
        assertEquals(server.address() + "/terms", SdkSessionManager.getInstance().getTermsUrl());
    }

    @Test
    public void guestLoginByGame() {
        GamePlatformApi.guestLoginByGame(activity, true);
        idle();
        String uid = SdkSessionManager.getInstance().getUserInfo().getUid();
        // Ear.onLoginSuccess prints uid, channel and type, here channel official and type guest.
        assertEquals(Collections.singletonList("login " + uid + " official guest"), heard);
        AccountInfo stored = AccountDbHelper.getInstance().getAccounts().get(0);
        // The stored account holds the session's uid and token, with type 0.
        assertEquals(uid + " " + sessionToken() + " 0", stored.getUid() + " " + stored.getToken() + " " + stored.getType());
        // Analytics events are recorded as the event name followed by its parameter map, here
        // empty.
        assertTrue(DfgaPlatform.getInstance().getEvents().contains("guestLogin {}"));

        heard.clear();
        server.switchOff("100001");
        GamePlatformApi.guestLoginByGame(activity, false);
        idle();
        // With the app switched off, the failure shows as an AlertDialog with the server message
        // and code, and nothing reaches the game.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("app 100001 is switched off (1001)", shadowOf(dialog).getMessage().toString());
        assertTrue(heard.isEmpty());
        // The server is switched back on before the positive button is clicked, so the retry that
        // the click starts succeeds.
        server.switchOn("100001");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(Collections.singletonList("login " + uid + " official guest"), heard);
        // The retry got a fresh token, different from the one the first login stored.
        assertNotEquals(stored.getToken(), sessionToken());
    }

    @Test
    public void loginByGame() {
        AccountInfo stored = guestLogin();
        GamePlatformApi.loginByGame(activity, stored.getUid(), stored.getToken(), "guest", true);
        idle();
        assertEquals(Collections.singletonList("login " + stored.getUid() + " official guest"), heard);

        heard.clear();
        // Reusing the token stored before the first loginByGame is now refused with 20001, and the
        // refused account is removed from the device store.
        GamePlatformApi.loginByGame(activity, stored.getUid(), stored.getToken(), "guest", false);
        idle();
        assertEquals(Collections.singletonList("fail 20001 token expired token"), heard);
        assertTrue(AccountDbHelper.getInstance().getAccounts().isEmpty());

        // No answer: the stored account stays for the next try.
        AccountInfo next = guestLogin();
        // With the server stopped, the call fails with code -1 and no server answer; only that
        // prefix is checked.
        server.stop();
        GamePlatformApi.loginByGame(activity, next.getUid(), next.getToken(), "guest", false);
        idle();
        assertEquals(1, heard.size());
        assertTrue(heard.get(0), heard.get(0).startsWith("fail -1 "));
        // A network failure, unlike a refused token, keeps the stored account.
        assertEquals(next.getUid(), AccountDbHelper.getInstance().getAccounts().get(0).getUid());
    }

    @Test
    public void newGuestLoginByGame() {
        AccountInfo old = guestLogin();
        // The new uid and session token come back through the given callback, not through the
        // login callback, and the old guest stays stored next to the new one.
        GamePlatformApi.newGuestLoginByGame(activity, old.getToken(), "google", true,
                (uid, token) -> heard.add("new " + uid + " " + token));
        idle();
        String uid = SdkSessionManager.getInstance().getUserInfo().getUid();
        assertNotEquals(old.getUid(), uid);
        assertEquals(Collections.singletonList("new " + uid + " " + sessionToken()), heard);
        assertEquals(2, AccountDbHelper.getInstance().getAccounts().size());
    }

    @Test
    public void thirdLoginByGame() {
        // The first call creates the google authorization and the second reuses the very same
        // ThirdInfo object; both report a login of type google for one uid.
        GamePlatformApi.thirdLoginByGame(activity, "google", true);
        idle();
        String uid = SdkSessionManager.getInstance().getUserInfo().getUid();
        ThirdInfo authorization = SdkSessionManager.getInstance().getThirdInfo();
        assertEquals("google", authorization.getThirdType());
        GamePlatformApi.thirdLoginByGame(activity, "google", false);
        idle();
        assertSame(authorization, SdkSessionManager.getInstance().getThirdInfo());
        assertEquals(Arrays.asList("login " + uid + " official google", "login " + uid + " official google"), heard);
        // Third-party users are listed as numeric strings: google shows as 24 here and facebook as
        // 25 in the bind test.
        assertEquals(Collections.singletonList("24"), SdkSessionManager.getInstance().getUserInfo().getThirdUsers());
        heard.clear();
        // twitter fails with code 102 third_auth_fail, reported through onLoginFail.
        GamePlatformApi.thirdLoginByGame(activity, "twitter", false);
        idle();
        assertEquals(1, heard.size());
        assertTrue(heard.get(0), heard.get(0).startsWith("fail 102 third_auth_fail"));
    }

    @Test
    public void bindUnbindAndCheckThirdUserByGame() {
        AccountInfo guest = guestLogin();
        GamePlatformApi.checkThirdUserByGame(activity, "facebook", true, ear);
        idle();
        GamePlatformApi.bindThirdByGame(activity, guest.getUid(), guest.getToken(), "facebook", false, ear);
        idle();
        assertEquals(Collections.singletonList("25"), SdkSessionManager.getInstance().getUserInfo().getThirdUsers());
        GamePlatformApi.checkThirdUserByGame(activity, "facebook", false, ear);
        idle();
        GamePlatformApi.unBindThirdByGame(activity, guest.getToken(), guest.getUid(), "facebook", ear);
        idle();
        GamePlatformApi.unBindThirdByGame(activity, guest.getToken(), guest.getUid(), "facebook", ear);
        idle();
        assertEquals(Arrays.asList("bound false", "bind " + guest.getUid() + " " + guest.getToken(), "bound true",
                "unbind " + guest.getUid() + " " + guest.getToken(), "error 1006 no account of type 25 is bound"), heard);
        assertTrue(SdkSessionManager.getInstance().getUserInfo().getThirdUsers().isEmpty());
    }

    @Test
    public void deleteGuestToUnBind() {
        AccountInfo guest = guestLogin();
        // Through ear.common() the success data is printed with toString, here a map holding only
        // the uid.
        GamePlatformApi.deleteGuestToUnBind(activity, guest.getToken(), guest.getUid(), ear.common());
        idle();
        assertEquals(Collections.singletonList("ok {uid=" + guest.getUid() + "}"), heard);
        // Deleting the guest also ends the session and removes its stored account.
        assertNull(SdkSessionManager.getInstance().getUserInfo());
        assertTrue(AccountDbHelper.getInstance().getAccounts().isEmpty());
    }

    @Test
    public void deleteAccountByGameThenTheRecoveryScreen() {
        AccountInfo guest = guestLogin();
        // The delete request succeeds, yet logging in with the same account afterwards starts the
        // recovery screen with a hint about the coming deletion.
        GamePlatformApi.deleteAccountByGame(activity, ear);
        idle();
        assertEquals(Collections.singletonList("ok"), heard);
        GamePlatformApi.loginByGame(activity, guest.getUid(), guest.getToken(), "guest", true);
        idle();
        // Takes the intent the SDK started from this activity.
        Intent recovery = shadowOf(activity).getNextStartedActivity();
        assertEquals(FragmentAccountRecovery.class, recovery.getSerializableExtra("activity_login_fragment"));
        assertTrue(recovery.getBundleExtra("activity_login_bundle").getString("recovery_account_hint_text")
                .startsWith("This account will be deleted on "));
    }

    @Test
    public void shareCodes() {
        AccountInfo guest = guestLogin();
        GamePlatformApi.createShareCode(activity, guest.getToken(), guest.getUid(), ear);
        idle();
        // The code is the 8 characters after the "share " prefix; for a code X, the whole line
        // must read "share X <server>/share/X.png".
        String code = heard.get(0).substring("share ".length(), "share ".length() + 8);
        assertEquals("share " + code + " " + server.address() + "/share/" + code + ".png", heard.get(0));
        GamePlatformApi.getShareCode(activity, ear);
        idle();
        // loginByShareCode takes no callback and reports through the login callback registered in
        // setUp.
        GamePlatformApi.loginByShareCode(activity, code);
        idle();
        GamePlatformApi.invalidateShareCode(activity, ear);
        idle();
        GamePlatformApi.getShareCode(activity, ear);
        idle();
        // getShareCode repeats the created line until the code is invalidated, after which it
        // fails with 1007.
        assertEquals(Arrays.asList(heard.get(0), heard.get(0), "login " + guest.getUid() + " official guest", "ok",
                "error 1007 " + guest.getUid() + " has no share code"), heard);
    }

    @Test
    public void activationCodes() {
        guestLogin();
        String code = server.issueActivationCode();
        // All five calls are queued before one idle(), so heard keeps call order: a check on the
        // issued code gives 2, on an unknown code 1, the first activation finishes, the second
        // fails with 1008, and the final check gives 0.
        GamePlatformApi.activeNoUICheckUser(activity, code, ear.common());
        GamePlatformApi.activeNoUICheckUser(activity, "NOT-ISSUED", ear.common());
        GamePlatformApi.activeNoUIUserActivate(activity, code, ear);
        GamePlatformApi.activeNoUIUserActivate(activity, code, ear);
        GamePlatformApi.activeNoUICheckUser(activity, code, ear.common());
        idle();
        assertEquals(Arrays.asList("ok 2", "ok 1", "finish", "error 1008 activation code already used", "ok 0"), heard);
        String uid = SdkSessionManager.getInstance().getUserInfo().getUid();
        // Events are joined into one string for substring checks; each check stops at the deviceId
        // key, whose value is not checked.
        String recorded = String.join("\n", DfgaPlatform.getInstance().getEvents());
        assertTrue(recorded.contains("cdkActivateSuccess {uid=" + uid + ", code=" + code + ", deviceId="));
        assertTrue(recorded.contains("cdkActivateFail {uid=" + uid + ", code=" + code + ", deviceId="));
        assertTrue(recorded.contains(", msg=activation code already used}"));
    }

    @Test
    public void argumentChecks() {
        GamePlatformApi.guestLoginByGame(null, true);
        GamePlatformApi.guestLoginByGame(app, true);
        GamePlatformApi.loginByGame(activity, "", "token", "guest", true);
        GamePlatformApi.loginByShareCode(activity, null);
        // Calls that need a login return before one.
        GamePlatformApi.getShareCode(activity, ear);
        GamePlatformApi.deleteAccountByGame(activity, ear);
        GamePlatformApi.deleteGuestToUnBind(activity, "token", "uid", ear.common());
        GamePlatformApi.activeNoUICheckUser(activity, "code", ear.common());
        // Set after init, so the calls below see the list of disabled APIs as it stands when each
        // one is made.
        AppConfig.setConfigValue(app, "disabledApis", "thirdLoginByGame, bindThirdByGame");
        GamePlatformApi.thirdLoginByGame(activity, "google", true);
        GamePlatformApi.bindThirdByGame(activity, "uid", "token", "google", true, ear);
        idle();
        assertTrue(heard.isEmpty());
        assertTrue(DfgaPlatform.getInstance().getEvents().isEmpty());
        assertNull(SdkSessionManager.getInstance().getUserInfo());
    }

    /** Writes down what each of the game's callbacks hears. */
    private class Ear implements IGlobalSdkAPICallback.ILoginCallback, IGlobalSdkAPICallback.IThirdBindCallback,
            IGlobalSdkAPICallback.IThirdUnBindCallback, IGlobalSdkAPICallback.ICheckThirdUserCallback,
            IGlobalSdkAPICallback.IDelAccountCallback, IGlobalSdkAPICallback.IGenerateShareCodeCallback,
            IGlobalSdkAPICallback.IGetShareCodeCallback, IGlobalSdkAPICallback.IDisableShareCodeCallback,
            IGlobalSdkAPICallback.IActivateCodeCallback {
        @Override
        public void onLoginSuccess(String uid, String channel, String type) {
            heard.add("login " + uid + " " + channel + " " + type);
        }

        @Override
        public void onLoginCancel() {
            heard.add("cancel");
        }

        @Override
        public void onLoginFail(int code, String msg, String traceId) {
            heard.add("fail " + code + " " + msg + " " + traceId);
        }

        @Override
        public void onDisagreePrivacy() {
            heard.add("disagree");
        }

        @Override
        public void onBindSuccess(String uid, String token) {
            heard.add("bind " + uid + " " + token);
        }

        @Override
        public void onUnBindSuccess(String uid, String token) {
            heard.add("unbind " + uid + " " + token);
        }

        /**
         * Reached from checkThirdUserByGame, reporting whether the type is bound.
         */
        @Override
        public void onSuccess(boolean bound) {
            heard.add("bound " + bound);
        }

        @Override
        public void onSuccess() {
            heard.add("ok");
        }

        @Override
        public void onSuccess(ShareCode shareCode) {
            heard.add("share " + shareCode.getShareCode() + " " + shareCode.getImageUrl());
        }

        @Override
        public void finish() {
            heard.add("finish");
        }

        /**
         * Bind and unbind failures print the same error line as every other failure, so expected
         * lists need only one format.
         */
        @Override
        public void onBindFail(int code, String msg) {
            onFail(code, msg);
        }

        @Override
        public void onUnBindFail(int code, String msg) {
            onFail(code, msg);
        }

        @Override
        public void onFail(int code, String msg) {
            heard.add("error " + code + " " + msg);
        }

        <T> IGlobalSdkAPICallback.ICommonCallBack<T> common() {
            // A fresh adapter on each call, all writing to the same heard list; success prints the
            // data, as in ok 2 or ok {uid=...}.
            return new IGlobalSdkAPICallback.ICommonCallBack<T>() {
                @Override
                public void onSuccess(T data) {
                    heard.add("ok " + data);
                }

                @Override
                public void onFail(int code, String msg) {
                    // Ear.this is needed because a bare onFail here would call this anonymous
                    // class's own onFail and recurse.
                    Ear.this.onFail(code, msg);
                }
            };
        }
    }
}
