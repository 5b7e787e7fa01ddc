/*
 * An activity that uses each library through its public API, the way a game would, starting all of
 * it from onCreate. It records a request metric and fetches the "level2" asset pack with logging
 * on. It shows a UnityPlayer and, once the window is laid out, the display view. It turns on the
 * keep-alive with a notification, points the game-platform SDK at the server named in the intent
 * and starts a guest login. Last, it initialises the crash SDK with its own GameNet transport.
 * Results arrive in callbacks, which set the volatile fields crashInit and login that the test
 * polls. ExampleGame calls loginByPhone, printKeepAlive and printAssetPacks later.
 */
package example;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.play.core.assetpacks.AssetPackManagerFactory;
import com.google.android.play.core.assetpacks.StandInAssetPackManager;
import com.prinovik.iris.mvdlibrary.MVDView;
import com.unity3d.player.UnityPlayer;
import com.wellevia.android.library.crashsdk.net.NetCallback;
import com.wellevia.android.library.crashsdk.net.NetCoreAPI;
import com.wellevia.android.library.crashsdk.open.CrashSDKAPI;
import com.wellevia.android.library.crashsdk.open.UserStrategy;
import com.wellevia.global.base.update.config.AppConfig;
import com.wellevia.global.core.IGlobalSdkAPICallback;
import com.wellevia.global.core.application.GlobalSdk;
import com.wellevia.global.core.manager.SdkSessionManager;
import com.wellevia.global.core.platform.core.GamePlatformApi;
import com.wellevia.sss.metrics.RequestMetricsCollector;
import com.wellevia.sss.model.MetricType;
import com.zeus.androidkeepalive.KeepAliveManager;
import com.zeus.androidkeepalive.MuteMusicService;
import com.zeus.assetpackobserver.AssetPackObserver;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** What a game writes: it starts each part through its public API and prints the results. */
public class ExampleGameActivity extends Activity {
    /** The intent extra with the address of the game's crash server. */
    static final String EXTRA_CRASH_SERVER = "crashServer";
    /** The intent extra with the address of the game-platform server. */
    static final String EXTRA_GAME_SERVER = "gameServer";
    /**
     * The crash SDK init's code and message, null until its callback runs; volatile so that a
     * write from a callback thread is seen by the test's polling.
     */
    volatile String crashInit;
    /** The last login's uid, or its failure. */
    volatile String login;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The property and the counter are added between startEvent and endEvent of the same
        // event, and then logMetrics writes them out.
        RequestMetricsCollector metrics = new RequestMetricsCollector();
        metrics.startEvent(MetricType.HttpRequestTime);
        metrics.addProperty("url", "/login");
        metrics.addCounter(MetricType.RetryCount, 1);
        metrics.endEvent(MetricType.HttpRequestTime);
        metrics.logMetrics();
        System.out.println("metrics: logged HttpRequestTime, url and RetryCount");

        // The store's side: the stand-in offers one pack.
        ((StandInAssetPackManager) AssetPackManagerFactory.getInstance(this)).addPack("level2", 4096);
        AssetPackObserver packs = AssetPackObserver.getInstance(this);
        List<String> names = Arrays.asList("level2");
        packs.setShowLog(true);
        // The listener is registered before the fetch, so the fetch's state changes are logged and
        // handled.
        packs.registerListener();
        packs.LogFetchAssetPack(names);
        System.out.println("asset packs: fetch of level2 started");

        // A Unity game's view tree: the engine's player view holds the game's SurfaceView. The
        // display view goes in once the window is laid out.
        setContentView(new UnityPlayer(this));
        // A task posted to the decor view runs after the window has been attached, so the view
        // tree already holds the UnityPlayer's views when getSubView collects the surfaces and
        // reads their layout width.
        getWindow().getDecorView().post(() -> {
            MVDView display = MVDView.getInstance(null);
            System.out.println("display view: install posted " + display.hostEmbeddedActivity(0));
            display.updateMVDViewLayout(0, 0, 0);
            List<View> surfaces = MVDView.getSubView((ViewGroup) getWindow().getDecorView(), "", new ArrayList<>());
            System.out.println("display view: " + surfaces.size() + " surfaces, the chip's "
                    + surfaces.get(0).getLayoutParams().width + " px wide");
        });

        KeepAliveManager keepAlive = KeepAliveManager.getInstance();
        // Init gets the context first; the switches and the notification are set only after it.
        keepAlive.Init(this);
        keepAlive.SetOn(true);
        keepAlive.SetOpen(true);
        // The colour string is in #AARRGGBB form, here fully opaque.
        keepAlive.SetNotification("Example game keeps running", android.R.drawable.ic_media_play, "#FF3F51B5");
        printKeepAlive("in the foreground");

        // The server address from the intent is stored before GlobalSdk.init, so the SDK has it
        // when it starts.
        AppConfig.setConfigValue(this, "serverUrl", getIntent().getStringExtra(EXTRA_GAME_SERVER));
        GlobalSdk.init(getApplication());
        System.out.println("game platform: GlobalSdk initialised");
        // The callback is set before the guest login starts, so that login's result reaches it.
        // Success stores the uid and failure stores "code message"; cancel and privacy refusal
        // leave login unchanged, so the test's waitFor keeps waiting in those cases.
        SdkSessionManager.getInstance().setLoginCallback(new IGlobalSdkAPICallback.ILoginCallback() {
            @Override
            public void onLoginSuccess(String uid, String channel, String type) {
                login = uid;
                System.out.println("game platform: " + type + " " + uid + " logged in on channel " + channel);
            }

            @Override
            public void onLoginCancel() {
                System.out.println("game platform: login cancelled");
            }

            @Override
            public void onLoginFail(int code, String msg, String traceId) {
                login = code + " " + msg;
                System.out.println("game platform: login failed " + login);
            }

            @Override
            public void onDisagreePrivacy() {
                System.out.println("game platform: privacy refused");
            }
        });
        GamePlatformApi.guestLoginByGame(this, true);

        // The crash server's address goes in as the UserStrategy domain.
        UserStrategy strategy = new UserStrategy.Builder()
                .domain(getIntent().getStringExtra(EXTRA_CRASH_SERVER)).build();
        // User ID and extra info are set before init; the init callback prints the extra info
        // back.
        CrashSDKAPI.INSTANCE.setUserID("player-1");
        CrashSDKAPI.INSTANCE.addExtraInfo("level", "2");
        CrashSDKAPI.INSTANCE.initCrashSDK(this, "example-game", "example-key", new GameNet(), strategy,
                (code, msg) -> {
                    crashInit = code + " " + msg;
                    System.out.println("crash sdk: init " + crashInit + ", extra info "
                            + CrashSDKAPI.INSTANCE.getExtraInfo());
                    // The game pauses the block and ANR checks while a level loads, then resumes them.
                    CrashSDKAPI.INSTANCE.pauseBlockCheck();
                    CrashSDKAPI.INSTANCE.resumeBlockCheck();
                    // The printed line says the test native crash fires in 5 s, which is why the
                    // test moves its looper clock ahead by 5 s.
                    CrashSDKAPI.INSTANCE.testNativeCrash();
                    System.out.println("crash sdk: block checks paused and resumed, test native crash in 5 s");
                });
    }

    /** The game's phone login button. */
    void loginByPhone() {
        // Cleared first, so that the test can tell this login's result from the guest login's.
        login = null;
        GamePlatformApi.loginByMobilePhone(this);
    }

    /** Prints whether the keep-alive service runs. */
    void printKeepAlive(String when) {
        boolean running = MuteMusicService.CurServiceStatus.get() == MuteMusicService.Status.Running;
        System.out.println("keep-alive: service " + (running ? "Running" : "None") + " " + when);
    }

    /** Prints what the asset packs report once the fetch has run. */
    void printAssetPacks() {
        AssetPackObserver packs = AssetPackObserver.getInstance(this);
        // The observer logs the location, and the next line reads the same location straight from
        // the manager.
        packs.LogAssetPackPath("level2");
        System.out.println("asset packs: level2 at "
                + AssetPackManagerFactory.getInstance(this).getPackLocation("level2").path());
    }

    /** The game's own transport for the crash SDK: a multipart POST on a background thread. */
    public static class GameNet implements NetCoreAPI.Net {
        /**
         * A cached pool makes threads as requests need them, reuses idle ones and ends threads
         * left idle for 60 s.
         */
        private final ExecutorService executor = Executors.newCachedThreadPool();

        @Override
        public void post(String url, Map<String, String> fields, Map<String, File> files,
                         NetCallback<String> callback) {
            // The request runs on the pool, so post returns at once and the callback is called on
            // a pool thread.
            executor.execute(() -> {
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    // The boundary is "game" plus the current nanoTime, so each request gets its
                    // own, for example "game123456789".
                    String boundary = "game" + System.nanoTime();
                    // Turning on output makes HttpURLConnection send a POST.
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
                    try (OutputStream out = connection.getOutputStream()) {
                        // Each field becomes a part: the boundary line, a Content-Disposition with
                        // the field's name, a blank line, the value and a CRLF. The field level=2
                        // with boundary b gives "--b\r\nContent-Disposition: form-data;
                        // name=\"level\"\r\n\r\n2\r\n".
                        for (Map.Entry<String, String> field : fields.entrySet()) {
                            out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\""
                                    + field.getKey() + "\"\r\n\r\n" + field.getValue() + "\r\n")
                                    .getBytes(StandardCharsets.UTF_8));
                        }
                        // A file part has a header naming the field and the file's own name, then
                        // the file's raw bytes and a closing CRLF; no per-part Content-Type is
                        // sent.
                        for (Map.Entry<String, File> file : files.entrySet()) {
                            out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\""
                                    + file.getKey() + "\"; filename=\"" + file.getValue().getName()
                                    + "\"\r\n\r\n").getBytes(StandardCharsets.UTF_8));
                            Files.copy(file.getValue().toPath(), out);
                            out.write("\r\n".getBytes(StandardCharsets.UTF_8));
                        }
                        // The boundary followed by "--" ends the body; closing the stream then
                        // finishes the request before the response code is read.
                        out.write(("--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
                    }
                    // Any status other than 200, other 2xx codes included, goes to onFailure with
                    // the server's code and message.
                    if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                        callback.onFailure(connection.getResponseCode(), connection.getResponseMessage());
                        return;
                    }
                    try (InputStream in = connection.getInputStream()) {
                        // On success the whole response body is decoded as UTF-8 and handed to the
                        // callback.
                        callback.onSuccess(new String(in.readAllBytes(), StandardCharsets.UTF_8));
                    }
                } catch (IOException e) {
                    // An I/O error is reported with code -1 and the exception's text in place of
                    // an HTTP status.
                    callback.onFailure(-1, e.toString());
                }
            });
        }
    }
}
