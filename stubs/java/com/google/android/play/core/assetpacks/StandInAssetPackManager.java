/*
 * Stand-in for Play Asset Delivery (com.google.android.play.core.assetpacks), which Maven Central
 * does not serve. The packs the store offers are set by addPack; a fetch moves each pack through
 * PENDING and DOWNLOADING to COMPLETED on the main looper, writing its file under the app's files
 * dir, unless setOutcome made it end otherwise.
 */
package com.google.android.play.core.assetpacks;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.play.core.assetpacks.model.AssetPackStatus;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class StandInAssetPackManager implements AssetPackManager {
    /** Play's error code for a pack the store does not offer. */
    public static final int PACK_UNAVAILABLE = -2;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final File root;
    private final List<AssetPackStateUpdateListener> listeners = new ArrayList<>();
    private final Map<String, Long> offered = new HashMap<>();
    private final Map<String, int[]> outcomes = new HashMap<>();
    private final Map<String, AssetPackState> states = new HashMap<>();
    private final Set<String> canceled = new HashSet<>();
    private final Set<String> waitingForWifi = new HashSet<>();
    private boolean responding = true;

    StandInAssetPackManager(Context context) {
        root = new File(context.getFilesDir(), "assetpacks");
    }

    /** Offers a pack of the given size for download. */
    public synchronized void addPack(String name, long size) {
        offered.put(name, size);
    }

    /**
     * Makes every later fetch of the pack end in the given status (FAILED with the error code,
     * UNKNOWN or WAITING_FOR_WIFI); COMPLETED restores a normal download.
     */
    public synchronized void setOutcome(String name, int status, int errorCode) {
        outcomes.put(name, new int[] {status, errorCode});
    }

    /** While false, getPackStates tasks never complete. */
    public synchronized void setResponding(boolean responding) {
        this.responding = responding;
    }

    @Override
    public synchronized void registerListener(AssetPackStateUpdateListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    @Override
    public synchronized void unregisterListener(AssetPackStateUpdateListener listener) {
        listeners.remove(listener);
    }

    @Override
    public Task<AssetPackStates> fetch(List<String> packNames) {
        List<String> names = new ArrayList<>(packNames);
        Task<AssetPackStates> task = new Task<>();
        Set<String> waiting = new HashSet<>();
        mainHandler.post(() -> {
            for (String name : names) {
                synchronized (this) {
                    canceled.remove(name);
                    waitingForWifi.remove(name);
                }
                publish(name, AssetPackStatus.PENDING, 0, 0);
            }
            mainHandler.post(() -> {
                for (String name : names) {
                    if (isCanceled(name)) {
                        continue;
                    }
                    if (outcome(name)[0] == AssetPackStatus.WAITING_FOR_WIFI) {
                        waiting.add(name);
                        synchronized (this) {
                            waitingForWifi.add(name);
                        }
                        publish(name, AssetPackStatus.WAITING_FOR_WIFI, 0, 0);
                    } else {
                        // Progress jumps from 0 to half the size and then to the whole size; Play
                        // sends many DOWNLOADING updates as bytes arrive.
                        publish(name, AssetPackStatus.DOWNLOADING, 0, size(name) / 2);
                    }
                }
                mainHandler.post(() -> {
                    for (String name : names) {
                        if (!isCanceled(name) && !waiting.contains(name)) {
                            finishDownload(name);
                        }
                    }
                    task.setResult(snapshot(names));
                });
            });
        });
        return task;
    }

    private void finishDownload(String name) {
        int[] outcome = outcome(name);
        if (outcome[0] == AssetPackStatus.FAILED || outcome[0] == AssetPackStatus.UNKNOWN) {
            publish(name, outcome[0], outcome[1], 0);
            return;
        }
        long size = size(name);
        if (size < 0) {
            publish(name, AssetPackStatus.FAILED, PACK_UNAVAILABLE, 0);
            return;
        }
        File assets = new File(new File(root, name), "assets");
        try {
            assets.mkdirs();
            try (FileOutputStream out = new FileOutputStream(new File(assets, name + ".dat"))) {
                // The pack's only file is a run of zero bytes as long as the offered size, named
                // after the pack; a Play pack holds its real assets.
                out.write(new byte[(int) size]);
            }
            publish(name, AssetPackStatus.COMPLETED, 0, size);
        } catch (IOException e) {
            publish(name, AssetPackStatus.FAILED, PACK_UNAVAILABLE, 0);
        }
    }

    @Override
    public Task<AssetPackStates> getPackStates(List<String> packNames) {
        Task<AssetPackStates> task = new Task<>();
        synchronized (this) {
            if (!responding) {
                return task;
            }
        }
        task.setResult(snapshot(packNames));
        return task;
    }

    @Override
    public synchronized AssetPackLocation getPackLocation(String packName) {
        // States live only in memory, so after a restart this returns null even for packs whose
        // files remain; Play remembers packs downloaded in earlier runs.
        AssetPackState state = states.get(packName);
        if (state == null || state.status() != AssetPackStatus.COMPLETED) {
            return null;
        }
        return new AssetPackLocation(new File(root, packName).getAbsolutePath());
    }

    @Override
    public synchronized Map<String, AssetPackLocation> getPackLocations() {
        Map<String, AssetPackLocation> locations = new HashMap<>();
        for (String name : states.keySet()) {
            AssetPackLocation location = getPackLocation(name);
            if (location != null) {
                locations.put(name, location);
            }
        }
        return locations;
    }

    @Override
    public Task<Void> removePack(String packName) {
        deleteTree(new File(root, packName));
        synchronized (this) {
            states.put(packName, new AssetPackState(packName, AssetPackStatus.NOT_INSTALLED, 0, 0, size(packName)));
        }
        Task<Void> task = new Task<>();
        task.setResult(null);
        return task;
    }

    @Override
    public AssetPackStates cancel(List<String> packNames) {
        for (String name : packNames) {
            int status = snapshot(packNames).packStates().get(name).status();
            if (status == AssetPackStatus.PENDING || status == AssetPackStatus.DOWNLOADING
                    || status == AssetPackStatus.WAITING_FOR_WIFI) {
                synchronized (this) {
                    canceled.add(name);
                    waitingForWifi.remove(name);
                }
                mainHandler.post(() -> publish(name, AssetPackStatus.CANCELED, 0, 0));
            }
        }
        return snapshot(packNames);
    }

    /** Asks to download over cellular data; accepted, the packs waiting for Wi-Fi go on downloading. */
    @Override
    public Task<Integer> showCellularDataConfirmation(Activity activity) {
        Task<Integer> task = new Task<>();
        List<String> resumed = new ArrayList<>();
        synchronized (this) {
            resumed.addAll(waitingForWifi);
            waitingForWifi.clear();
        }
        for (String name : resumed) {
            mainHandler.post(() -> {
                publish(name, AssetPackStatus.DOWNLOADING, 0, size(name) / 2);
                mainHandler.post(() -> finishDownload(name));
            });
        }
        // No dialog is shown and the answer is always RESULT_OK, as if the player agreed; Play
        // shows a dialog and may return RESULT_CANCELED.
        task.setResult(Activity.RESULT_OK);
        return task;
    }

    private void publish(String name, int status, int errorCode, long downloaded) {
        AssetPackState state = new AssetPackState(name, status, errorCode, downloaded, Math.max(size(name), 0));
        List<AssetPackStateUpdateListener> toCall;
        synchronized (this) {
            states.put(name, state);
            toCall = new ArrayList<>(listeners);
        }
        for (AssetPackStateUpdateListener listener : toCall) {
            listener.onStateUpdate(state);
        }
    }

    private synchronized AssetPackStates snapshot(List<String> names) {
        Map<String, AssetPackState> map = new HashMap<>();
        for (String name : names) {
            AssetPackState state = states.get(name);
            if (state == null) {
                state = new AssetPackState(name, AssetPackStatus.NOT_INSTALLED, 0, 0, Math.max(size(name), 0));
            }
            map.put(name, state);
        }
        return new AssetPackStates(map);
    }

    private synchronized int[] outcome(String name) {
        int[] outcome = outcomes.get(name);
        return outcome == null ? new int[] {AssetPackStatus.COMPLETED, 0} : outcome;
    }

    /** The offered size, or -1 for a pack the store does not offer. */
    private synchronized long size(String name) {
        Long size = offered.get(name);
        return size == null ? -1 : size;
    }

    private synchronized boolean isCanceled(String name) {
        return canceled.contains(name);
    }

    private static void deleteTree(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteTree(child);
            }
        }
        file.delete();
    }
}
