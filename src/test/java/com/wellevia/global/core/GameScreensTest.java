/*
 * Exercises GamePlatformApi's screen-opening calls under Robolectric against a StandInGameServer,
 * checking which SDK host activity and fragment each call starts and which callbacks reach the
 * game, in order. setUp clears static state, points the config's serverUrl at the server,
 * initialises GlobalSdk and creates a plain Activity that plays the game. RxJava's io scheduler is
 * swapped for trampoline, so server calls finish inline and idle() only has to drain the main
 * looper. Helpers build whatever screen the game started from its next started intent, and
 * phoneCode walks the phone form through to a code login.
 */
package com.wellevia.global.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.wellevia.global.base.update.config.AppConfig;
import com.wellevia.global.core.application.GlobalSdk;
import com.wellevia.global.core.manager.SdkSessionManager;
import com.wellevia.global.core.platform.core.GamePlatformApi;
import com.wellevia.global.core.ui.ActivityLogin;
import com.wellevia.global.core.ui.ActivityPhone;
import com.wellevia.global.core.ui.FragmentAccountRecovery;
import com.wellevia.global.core.ui.FragmentLegalTerms;
import com.wellevia.global.core.ui.FragmentPhone;
import com.wellevia.global.core.ui.FragmentQrScan;
import com.wellevia.global.core.ui.FragmentTitleWebView;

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
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import standin.QrScannerView;
import standin.StandInGameServer;

/** The game calls that open the SDK's web, legal terms, phone and QR scan screens. */
@RunWith(RobolectricTestRunner.class)
public class GameScreensTest {
    /**
     * The server serves this as its privacy content; answerPrivacy and openPPTipsByGame compare
     * the shown text against it character for character.
     */
    private static final String PRIVACY = "We keep your player id and device id.";
    /**
     * Callback log the tests assert in order; JUnit makes a new instance per test, so every test
     * starts with it empty.
     */
    private final List<String> heard = new ArrayList<>();
    private StandInGameServer server;
    private Activity game;

    @Before
    public void setUp() throws Exception {
        // Trampoline runs io work on the calling thread, so a request has its answer before the
        // posted main-thread work is drained by idle().
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.trampoline());
        // AppConfig caches its config in a static field, so it is dropped before serverUrl is
        // written; otherwise the previous test's server address could remain in use.
        clearConfig();
        // Drops the session singleton so a user, token or callback from an earlier test is not
        // carried over.
        SdkSessionManager.getInstance().releaseInstance();
        QrScannerView.showCode(null);
        // Port 0 lets the server pick a free port, which address() then reports.
        server = StandInGameServer.start(0);
        server.setPrivacyContent(PRIVACY);
        AppConfig.setConfigValue(RuntimeEnvironment.getApplication(), "serverUrl", server.address());
        GlobalSdk.init(RuntimeEnvironment.getApplication());
        game = Robolectric.buildActivity(Activity.class).setup().get();
        // Drains work posted while the SDK initialised and the game activity was created, before
        // any test step runs.
        idle();
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
        // Restores RxJava's default schedulers, undoing the trampoline handler installed in setUp.
        RxJavaPlugins.reset();
        clearConfig();
    }

    private static void clearConfig() throws Exception {
        // sConfig is static, so get and set take null as the target instance.
        Field field = AppConfig.class.getDeclaredField("sConfig");
        field.setAccessible(true);
        field.set(null, null);
    }

    private static void idle() {
        // Runs every task now due on the paused main looper without moving the clock; countdowns
        // need idleFor instead.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The SDK screen the game started, running. */
    private Activity startedScreen(Class<? extends ActivityLogin> host, Class<?> screen) {
        // Each call removes one intent from the game's started-activity queue, so consecutive
        // calls see consecutive starts; null here means nothing was started and throws below.
        Intent intent = shadowOf(game).getNextStartedActivity();
        assertEquals(host.getName(), intent.getComponent().getClassName());
        // The host activity carries the fragment class to show under this extra, which is how one
        // host serves several screens.
        assertEquals(screen, intent.getSerializableExtra("activity_login_fragment"));
        // setup() runs create, start and resume with the SDK's own intent, so the fragment reads
        // the same extras it would in the app.
        Activity activity = Robolectric.buildActivity(host, intent).setup().get();
        idle();
        return activity;
    }

    private static <T extends View> T view(Activity activity, String name) {
        // Ids are looked up by resource name at runtime; the generic return is cast to whatever
        // view type the caller assigns, so a wrong type fails at the call site.
        return activity.findViewById(activity.getResources().getIdentifier(name, "id", activity.getPackageName()));
    }

    /** The player types a number on the phone screen the game opened, then the code the server sent. */
    private Activity phoneCode() {
        // No earlier code still waits: its wait runs on System.nanoTime, which idleFor does not move.
        SdkSessionManager.getInstance().getVerifyCodeManager().setSmsSendTimeStamp(0, null);
        // The phone form is hosted by ActivityPhone rather than ActivityLogin.
        Activity phone = startedScreen(ActivityPhone.class, FragmentPhone.class);
        ((TextView) view(phone, "global_phone_country_code")).setText("81");
        ((TextView) view(phone, "global_phone_account")).setText("5551234");
        // Sending registers a code on the server under "+" country code, a space and the number,
        // which is the key codeSentTo reads below.
        view(phone, "global_phone_next").performClick();
        idle();
        ((TextView) view(phone, "global_edit_verify_code")).setText(server.codeSentTo("+81 5551234"));
        view(phone, "global_btn_vc_login").performClick();
        idle();
        // Returned so the caller can check whether the screen finished after the code login.
        return phone;
    }

    private static void answerPrivacy(int button) {
        // Takes the dialog shown last, so it must be called right after the step that raised the
        // privacy prompt.
        AlertDialog privacy = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(privacy.isShowing());
        assertEquals(PRIVACY, shadowOf(privacy).getMessage().toString());
        privacy.getButton(button).performClick();
        idle();
    }

    /**
     * Five phone logins with one number: declining privacy reports "disagree", accepting reports
     * "phone" plus the uid, Back reports "cancel", and after the account is deleted the same
     * number leads to the recovery screen with nothing reported.
     */
    @Test
    public void loginByMobilePhone() {
        SdkSessionManager.getInstance().setLoginCallback(new IGlobalSdkAPICallback.ILoginCallback() {
            @Override
            public void onLoginSuccess(String uid, String channel, String type) {
                heard.add(type + " " + uid);
            }

            @Override
            public void onLoginCancel() {
                heard.add("cancel");
            }

            @Override
            public void onLoginFail(int code, String msg, String traceId) {
                heard.add("fail " + code);
            }

            @Override
            public void onDisagreePrivacy() {
                heard.add("disagree");
            }
        });
        GamePlatformApi.loginByMobilePhone(game);
        // The phone screen finishes once the code is accepted, before the privacy answer is given.
        assertTrue(phoneCode().isFinishing());
        answerPrivacy(DialogInterface.BUTTON_NEGATIVE);
        GamePlatformApi.loginByMobilePhone(game);
        phoneCode();
        answerPrivacy(DialogInterface.BUTTON_POSITIVE);
        // Read only after acceptance, since the expected entry "phone uid" is built from it.
        String uid = SdkSessionManager.getInstance().getUserInfo().getUid();
        GamePlatformApi.loginByMobilePhone(game);
        // Back on the phone form is what produces onLoginCancel.
        startedScreen(ActivityPhone.class, FragmentPhone.class).onBackPressed();

        GamePlatformApi.deleteAccountByGame(game, new IGlobalSdkAPICallback.IDelAccountCallback() {
            @Override
            public void onSuccess() {
                heard.add("deleted");
            }

            @Override
            public void onFail(int code, String msg) {
                heard.add("fail " + code);
            }
        });
        GamePlatformApi.loginByMobilePhone(game);
        phoneCode();
        // No login callback follows here, so the log still ends with "deleted".
        startedScreen(ActivityLogin.class, FragmentAccountRecovery.class);
        assertEquals(Arrays.asList("disagree", "phone " + uid, "cancel", "deleted"), heard);
    }

    /**
     * A guest binds the phone: the first bind reports the guest's uid with the session token, a
     * bind backed out of reports code 101, and later a phone login with that number returns the
     * same guest uid.
     */
    @Test
    public void bindMobilePhone() {
        GamePlatformApi.guestLoginByGame(game, true);
        idle();
        // Guest login raises the same privacy prompt, which must be accepted before a session user
        // exists.
        answerPrivacy(DialogInterface.BUTTON_POSITIVE);
        String uid = SdkSessionManager.getInstance().getUserInfo().getUid();
        IGlobalSdkAPICallback.IThirdBindCallback callback = new IGlobalSdkAPICallback.IThirdBindCallback() {
            @Override
            public void onBindSuccess(String boundUid, String token) {
                heard.add(boundUid + " " + token);
            }

            @Override
            public void onBindFail(int code, String msg) {
                heard.add(code + " " + msg);
            }
        };
        GamePlatformApi.bindMobilePhone(game, callback);
        phoneCode();
        // The second bind opens the form again, and Back there is reported through onBindFail.
        GamePlatformApi.bindMobilePhone(game, callback);
        startedScreen(ActivityPhone.class, FragmentPhone.class).onBackPressed();
        // The token is read after binding, so it must equal the token the success callback
        // delivered.
        assertEquals(Arrays.asList(uid + " " + SdkSessionManager.getInstance().getUserInfo().getToken(),
                "101 third_auth_cancel"), heard);

        // The phone now logs the same account in.
        GamePlatformApi.loginByMobilePhone(game);
        phoneCode();
        answerPrivacy(DialogInterface.BUTTON_POSITIVE);
        assertEquals(uid, SdkSessionManager.getInstance().getUserInfo().getUid());
    }

    @Test
    public void openTermsByGame() {
        // The terms address comes from the session, filled from the server at init as address plus
        // "/terms".
        GamePlatformApi.openTermsByGame(game);
        Activity web = startedScreen(ActivityLogin.class, FragmentTitleWebView.class);
        WebView page = view(web, "global_web_view");
        assertEquals(server.address() + "/terms", shadowOf(page).getLastLoadedUrl());

        // With no terms address the call starts nothing and only shows the network toast.
        SdkSessionManager.getInstance().setTermsUrl(null);
        GamePlatformApi.openTermsByGame(game);
        assertNull(shadowOf(game).getNextStartedActivity());
        assertEquals("The network is not available. Please try again later.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void openPPTipsByGame() {
        // The Runnable stands for agreement; it must run only when agree is clicked.
        GamePlatformApi.openPPTipsByGame(game, () -> heard.add("agree"));
        Activity terms = startedScreen(ActivityLogin.class, FragmentLegalTerms.class);
        assertEquals(PRIVACY, ((TextView) view(terms, "global_legal_terms_content")).getText().toString());

        // The terms link shows the terms page; Back returns to the legal terms.
        ((TextView) view(terms, "global_legal_terms_link")).performClick();
        idle();
        assertEquals(server.address() + "/terms", shadowOf((WebView) view(terms, "global_web_view")).getLastLoadedUrl());
        terms.onBackPressed();
        idle();
        // Neither opening the link nor going Back counts as agreement.
        assertTrue(heard.isEmpty());
        ((View) view(terms, "global_legal_terms_agree")).performClick();
        assertEquals(Collections.singletonList("agree"), heard);
        // Agreeing both calls the Runnable and finishes the screen.
        assertTrue(terms.isFinishing());
    }

    @Test
    public void scanQRCode() {
        IGlobalSdkAPICallback.IQrScanResultCallback callback = new IGlobalSdkAPICallback.IQrScanResultCallback() {
            @Override
            public void onSuccess(String result) {
                heard.add("scanned " + result);
            }

            @Override
            public void onFail(int code, String msg) {
                heard.add("fail " + code + " " + msg);
            }
        };
        // The player reads why the camera is needed, then the system asks and the player refuses.
        GamePlatformApi.scanQRCode(game, callback);
        idle();
        // Positive on the rationale dialog is what triggers the system permission request.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // Robolectric records the permission request as a started intent; receiveResult answers it
        // with the name and result arrays the platform puts in its reply.
        Intent request = shadowOf(game).getNextStartedActivity();
        Intent refusal = new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, new String[]{Manifest.permission.CAMERA})
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[]{PackageManager.PERMISSION_DENIED});
        shadowOf(game).receiveResult(request, Activity.RESULT_OK, refusal);
        idle();
        AlertDialog denied = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("The camera stays off. You can allow it in the system settings.", shadowOf(denied).getMessage().toString());
        denied.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(Collections.singletonList("fail 501 No camera permission"), heard);
        // After refusal no scanner screen was started.
        assertNull(shadowOf(game).getNextStartedActivity());

        // Granted up front, so the second call skips both dialogs and opens the scanner directly.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        QrScannerView.showCode("share:K7P2M9QX");
        GamePlatformApi.scanQRCode(game, callback);
        idle();
        Activity scan = startedScreen(ActivityPhone.class, FragmentQrScan.class);
        assertEquals(Arrays.asList("fail 501 No camera permission", "scanned share:K7P2M9QX"), heard);
        assertTrue(scan.isFinishing());
        // The SDK clears its stored callback once the result is delivered, so a later scan cannot
        // reach this one.
        assertNull(SdkSessionManager.getInstance().getQrScanCallback());
    }
}
