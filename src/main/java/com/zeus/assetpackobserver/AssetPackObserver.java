/*
 * Tracks Play asset pack downloads for the app through one AssetPackManager and one state
 * listener. getInstance builds the object once, from the first Activity it is given.
 * registerListener and unregisterListener attach and detach the listener. When showLog is set, the
 * listener logs each state. It also fetches failed or unknown packs again up to a limit per pack,
 * and can show the cellular-data confirmation once. The other methods query states and locations,
 * start fetches, and cancel or remove packs, mostly just logging the results.
 */
package com.zeus.assetpackobserver;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.android.play.core.assetpacks.AssetPackLocation;
import com.google.android.play.core.assetpacks.AssetPackManager;
import com.google.android.play.core.assetpacks.AssetPackManagerFactory;
import com.google.android.play.core.assetpacks.AssetPackState;
import com.google.android.play.core.assetpacks.AssetPackStateUpdateListener;
import com.google.android.play.core.assetpacks.AssetPackStates;
import com.google.android.play.core.assetpacks.model.AssetPackStatus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class AssetPackObserver {
    private static final String LOG_TAG = "AssetPackObserver";
    /**
     * Maximum number of repeat fetches per pack name, counted in retryCountMap, before
     * RetryFetchAssetPack gives up.
     */
    private static final Integer RETRY_COUNT_LIMIT = 10;
    private static AssetPackObserver instance = null;
    private Context context = null;
    private AssetPackStateUpdateListener listener = null;
    private AssetPackManager assetPackManager = null;
    /**
     * Pack name to repeat-fetch count; an entry is reset only by the FAILED branch for error code
     * -6.
     */
    private Map<String, Integer> retryCountMap = null;
    private boolean showLog = false;
    private boolean allowCarrierDataNetworkDownload = false;
    /**
     * Set once the cellular-data dialog has been requested and never cleared, so the dialog is
     * shown at most once per instance.
     */
    private boolean waitForWifiConfirmationShown = false;

    private AssetPackObserver(Context context) {
        // The field holds the application context. The listener below uses the constructor's
        // context, the activity passed to getInstance, for the confirmation dialog.
        this.context = context.getApplicationContext();
        assetPackManager = AssetPackManagerFactory.getInstance(this.context);
        retryCountMap = new HashMap<>();
        // A single listener object is kept so unregisterListener removes exactly what
        // registerListener added.
        listener = new AssetPackStateUpdateListener() {
            @Override
            public void onStateUpdate(AssetPackState assetPackState) {
                switch(assetPackState.status()) {
                    case AssetPackStatus.PENDING:
                        if(showLog) {
                            Log.i(LOG_TAG, "AssetPack:" + assetPackState.name() + " State:Pending");
                        }
                        break;
                    case AssetPackStatus.DOWNLOADING:
                        if(showLog) {
                            long downloaded = assetPackState.bytesDownloaded();
                            long totalSize = assetPackState.totalBytesToDownload();
                            // Percentage as a double: 25 of 200 bytes gives 12.50, and 0 of 0
                            // gives NaN. String.format uses the default locale, so the decimal
                            // separator may be a comma.
                            double percent = 100.0 * downloaded / totalSize;
                            Log.i(LOG_TAG, "AssetPack:" + assetPackState.name() + " PercentDone=" + String.format("%.2f", percent));
                        }
                        break;
                    case AssetPackStatus.COMPLETED:
                        if(showLog) {
                            Log.i(LOG_TAG, "AssetPack:" + assetPackState.name() + " State:Complete");
                        }
                        break;
                    case AssetPackStatus.FAILED:
                        if(showLog) {
                            Log.e(LOG_TAG, "AssetPack:" + assetPackState.name() + " State:Failed ErrorCode:" + assetPackState.errorCode());
                        }

                        //错误码为-6时重置重试次数
                        if (-6 == assetPackState.errorCode()) {
                            // Error code -6 resets the count to 0 before the retry below, so each
                            // such failure starts a fresh run of up to ten fetches.
                            retryCountMap.put(assetPackState.name(), 0);
                        }
                        RetryFetchAssetPack(assetPackState.name());
                        break;
                    case AssetPackStatus.CANCELED:
                        if(showLog) {
                            Log.i(LOG_TAG, "AssetPack:" + assetPackState.name() + " State:Canceled");
                        }
                        break;
                    case AssetPackStatus.WAITING_FOR_WIFI:
                        if(showLog) {
                            Log.i(LOG_TAG, "AssetPack:" + assetPackState.name() + " State:WAITING_FOR_WIFI, allowCarrierDataNetworkDownload:" + allowCarrierDataNetworkDownload + " waitForWifiConfirmationShown:" + waitForWifiConfirmationShown);
                        }
                        // The dialog is requested only when carrier data is allowed and it has not
                        // been requested yet; the cast needs the captured context to be an
                        // Activity.
                        if (allowCarrierDataNetworkDownload && !waitForWifiConfirmationShown) {
                            assetPackManager.showCellularDataConfirmation((Activity)context)
                                    .addOnSuccessListener(new OnSuccessListener<Integer>() {
                                        @Override
                                        public void onSuccess(Integer resultCode) {
                                            // The dialog result is only logged; nothing in this
                                            // object changes with it.
                                            if (resultCode == Activity.RESULT_OK) {
                                                if(showLog) {
                                                    Log.d(LOG_TAG, "Confirmation dialog has been accepted.");
                                                }
                                            } else if (resultCode == Activity.RESULT_CANCELED) {
                                                if(showLog) {
                                                    Log.d(LOG_TAG, "Confirmation dialog has been denied by the user.");
                                                }
                                            }
                                        }
                                    });
                            // Set right after the request rather than on the result, so a second
                            // WAITING_FOR_WIFI update does not request the dialog again even
                            // before the user answers.
                            waitForWifiConfirmationShown = true;
                        }
                        break;
                    case AssetPackStatus.NOT_INSTALLED:
                        if(showLog) {
                            Log.i(LOG_TAG, "AssetPack:" + assetPackState.name() + " State:NOT_INSTALLED.");
                        }
                        break;
                    case AssetPackStatus.UNKNOWN:
                        if(showLog) {
                            Log.wtf(LOG_TAG, "AssetPack:" + assetPackState.name() + " State:UNKNOWN.");
                        }
                        //不该有这种状态，打印log后再次尝试，限定尝试次数
                        RetryFetchAssetPack(assetPackState.name());
                        break;
                }
            }
        };
    }

    /**
     * Counts attempts per name. An unseen name starts at 0, and each allowed retry adds one and
     * fetches just that pack. Once the count reaches 10, calls only log. Example: the first
     * failure stores 1 and fetches, and the call that finds 10 stores nothing. The fetch task is
     * not observed; its outcome comes back as later listener states.
     */
    private void RetryFetchAssetPack(String assetPackName){
        Integer retryCount = 0;
        boolean canRetry = true;
        if (retryCountMap.containsKey(assetPackName)) {
            retryCount = retryCountMap.get(assetPackName);
            if (retryCount >= RETRY_COUNT_LIMIT) {
                canRetry = false;
            }
        }
        if (canRetry) {
            retryCount += 1;
            retryCountMap.put(assetPackName, retryCount);
            List<String> missingList = new ArrayList<>();
            missingList.add(assetPackName);
            assetPackManager.fetch(missingList);
            if(showLog) {
                Log.i(LOG_TAG, "Retry assetPack:" + assetPackName);
            }
        } else {
            if(showLog) {
                Log.i(LOG_TAG, "AssetPack:" + assetPackName + " reach retry count limit.");
            }
        }
    }

    /**
     * Synchronized so concurrent first calls build one instance. Only the first activity is used;
     * later arguments are ignored, even after that activity has finished.
     */
    synchronized public static AssetPackObserver getInstance(Activity activity) {
        if (instance == null) {
            instance = new AssetPackObserver(activity);
        }

        return instance;
    }

    /**
     * The listener, and with it the retries and the dialog, acts only while registered; pair this
     * with unregisterListener.
     */
    public void registerListener() {
        if (assetPackManager != null) {
            assetPackManager.registerListener(listener);
            if(showLog) {
                Log.i(LOG_TAG, "register AssetPack listener.");
            }
        }
    }

    public void unregisterListener() {
        if (assetPackManager != null) {
            assetPackManager.unregisterListener(listener);
            if(showLog) {
                Log.i(LOG_TAG, "unregister AssetPack listener.");
            }
        }
    }

    /**
     * Read by the listener on the next WAITING_FOR_WIFI update, so set it before that update for
     * the dialog to appear.
     */
    public void setAllowCarrierDataNetworkDownload(boolean allowDownload) {
        allowCarrierDataNetworkDownload = allowDownload;
        if(showLog) {
            Log.i(LOG_TAG, "allowCarrierDataNetworkDownload:" + allowCarrierDataNetworkDownload);
        }
    }

    /**
     * Gates logging in the listener, the retry, register/unregister, the carrier-data setter and
     * getAssetPackStateMap; the Log* methods log regardless.
     */
    public void setShowLog(boolean flag) {
        showLog = flag;
    }

    /**
     * 获取指定分包状态
     */
    public Map<String, AssetPackState> getAssetPackStateMap(ArrayList missingList) {
        // 获取指定分包状态
        Task<AssetPackStates> task = assetPackManager.getPackStates(missingList);
        // Blocks the calling thread for up to 5000 ms. Tasks.await throws IllegalStateException on
        // the main thread, and that exception is not caught here, so call this from a worker
        // thread. A failed task, an interrupt or a timeout is logged at debug level and returns
        // null, as does a null result.
        try {
            AssetPackStates assetPackStates = Tasks.await(task, 5000, TimeUnit.MILLISECONDS);
            if (null != assetPackStates) {
                Map<String, AssetPackState> stateMap = assetPackStates.packStates();
                if(showLog) {
                    // 分包状态日志
                    for (int i = 0; i < missingList.size(); i++) {
                        // 获取对应分包状态
                        AssetPackState state = stateMap.get(missingList.get(i));
                        Log.i(LOG_TAG, "LogPackStates " + missingList.get(i) + " name:" + state.name() + " status:" + state.status() + " bytesDownloaded:" + state.bytesDownloaded() + " totalBytesToDownload:" + state.totalBytesToDownload() + " transferProgressPercentage:" + state.transferProgressPercentage() + " errorCode:" + state.errorCode());
                    }
                }
                return stateMap;
            }
        } catch (ExecutionException e) {
            Log.d(LOG_TAG, e.getMessage());
        } catch (InterruptedException e) {
            Log.d(LOG_TAG, e.getMessage());
        } catch (TimeoutException e) {
            Log.d(LOG_TAG, e.getMessage());
        }

        return null;
    }

    /**
     * 记录分包状态日志
     */
    public void LogPackStatesList(List<String> missingList) {
        final Task<AssetPackStates> packStatesTask =  assetPackManager.getPackStates(missingList);
        // Non-blocking: states are logged when the task completes. getResult throws if the task
        // failed, which is caught and logged at debug level.
        packStatesTask.addOnCompleteListener(task -> {
            try {
                AssetPackStates assetPackStates = task.getResult();
                // 分包状态日志
                for (int i = 0; i < missingList.size(); i++) {
                    // 获取对应分包状态
                    AssetPackState state =  assetPackStates.packStates().get(missingList.get(i));
                    Log.i(LOG_TAG, "LogPackStates " + missingList.get(i) + " name:" + state.name() + " status:" + state.status() + " bytesDownloaded:" + state.bytesDownloaded() + " totalBytesToDownload:" + state.totalBytesToDownload() + " transferProgressPercentage:" + state.transferProgressPercentage() + " errorCode:" + state.errorCode());
                }
            } catch (Exception e) {
                Log.d(LOG_TAG, e.getMessage());
            }
        });
    }

    /**
     * 记录分包资源路径日志
     */
    public void LogAssetPackPathList(List<String> assetPackList) {
        // Each name gets its own location lookup through LogAssetPackPath.
        for (int i = 0; i < assetPackList.size(); i++) {
            // 打印分包对应路径
            LogAssetPackPath(assetPackList.get(i));
        }
    }

    /**
     * 记录分包资源路径日志
     */
    public void LogAssetPackPath(String assetPackName) {
        AssetPackLocation assetPackLocation = assetPackManager.getPackLocation(assetPackName);
        // A null location means the manager reports no stored location for this pack, so only its
        // name is logged.
        if (null != assetPackLocation) {
            String assetsPath = assetPackLocation.assetsPath();
            String path = assetPackLocation.path();
            int storageMethod = assetPackLocation.packStorageMethod();
            Log.i(LOG_TAG, "LogAssetPackPath " + assetPackName + " assetPackLocation.assetsPath():" + assetsPath + " assetPackLocation.path():" + path + " assetPackLocation.packStorageMethod():" + storageMethod);
        } else {
            Log.i(LOG_TAG, "LogAssetPackPath assetPackLocation is null:" + assetPackName);
        }
    }

    /**
     * 记录分包资源路径日志
     */
    public void LogGetPackLocations() {
        // Covers every pack the manager reports a location for, not a caller-given list.
        Map<String, AssetPackLocation> packLocations = assetPackManager.getPackLocations();
        for(Map.Entry<String, AssetPackLocation> entry : packLocations.entrySet()){
            String assetPackName = entry.getKey();
            AssetPackLocation pathLocation = entry.getValue();
            if (null != pathLocation) {
                String assetsPath = pathLocation.assetsPath();
                String path = pathLocation.path();
                int storageMethod = pathLocation.packStorageMethod();
                Log.i(LOG_TAG, "LogGetPackLocations " + assetPackName + " assetPackLocation.assetsPath():" + assetsPath + " assetPackLocation.path():" + path + " assetPackLocation.packStorageMethod():" + storageMethod);
            } else {
                Log.i(LOG_TAG, "LogGetPackLocations assetPackLocation is null:" + assetPackName);
            }
        }
    }

    /**
     * 下载分包
     */
    public void LogFetchAssetPack(List<String> missingList) {
        // Starts the download of all listed packs and logs their states once the fetch task
        // completes; these fetches do not touch retryCountMap.
        assetPackManager.fetch(missingList).addOnCompleteListener(task -> {
            try {
                //任务完成回调
                AssetPackStates assetPackStates = task.getResult();
                //打印分包状态
                for (int i = 0; i < missingList.size(); i++) {
                    //获取对应分包状态
                    AssetPackState state =  assetPackStates.packStates().get(missingList.get(i));
                    Log.i(LOG_TAG, "LogFetchAssetPack " + missingList.get(i) + " name:" + state.name() + " status:" + state.status() + " bytesDownloaded:" + state.bytesDownloaded() + " totalBytesToDownload:" + state.totalBytesToDownload() + " transferProgressPercentage:" + state.transferProgressPercentage() + " errorCode:" + state.errorCode());
                }
            } catch (Exception e) {
                Log.d("MainActivity", e.getMessage());
            }
        });
    }

    public void removePack(String assetName) {
        // Passes straight to the manager; the returned task is not observed, so neither success
        // nor failure is reported.
        assetPackManager.removePack(assetName);
    }

    public void cancel(List<String> assetNameList) {
        assetPackManager.cancel(assetNameList);
    }

    /**
     * Wraps the single name in a list for the list-based cancel.
     */
    public void cancel(String assetName) {
        List<String> assetNameList = new ArrayList<String>();
        assetNameList.add(assetName);
        assetPackManager.cancel(assetNameList);
    }
}
