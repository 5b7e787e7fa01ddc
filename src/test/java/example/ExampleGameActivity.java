package example;

import android.app.Activity;
import android.os.Bundle;

import com.google.android.play.core.assetpacks.AssetPackManagerFactory;
import com.google.android.play.core.assetpacks.StandInAssetPackManager;
import com.wellevia.global.core.application.GlobalSdk;
import com.wellevia.sss.metrics.RequestMetricsCollector;
import com.wellevia.sss.model.MetricType;
import com.zeus.assetpackobserver.AssetPackObserver;

import java.util.Arrays;
import java.util.List;

/** What a game writes: it starts each part through its public API and prints the results. */
public class ExampleGameActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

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
        packs.registerListener();
        packs.LogFetchAssetPack(names);
        System.out.println("asset packs: fetch of level2 started");

        GlobalSdk.init(getApplication());
        System.out.println("game platform: GlobalSdk initialised");
    }

    /** Prints what the asset packs report once the fetch has run. */
    void printAssetPacks() {
        AssetPackObserver packs = AssetPackObserver.getInstance(this);
        packs.LogAssetPackPath("level2");
        System.out.println("asset packs: level2 at "
                + AssetPackManagerFactory.getInstance(this).getPackLocation("level2").path());
    }
}
