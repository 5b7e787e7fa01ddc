/*
 * Ends the session's login in a fixed order: record the logout while the user is still known,
 * clear the user and the third-party authorization, then tell the game.
 */
package com.wellevia.global.core.platform.core;

import android.app.Activity;

import com.wellevia.global.core.IGlobalSdkAPICallback;
import com.wellevia.global.core.bean.UserInfo;
import com.wellevia.global.core.manager.SdkSessionManager;
import com.wellevia.global.core.moudle.record.RecordManager;
import com.wellevia.global.core.utils.DeviceUtil;

public class LogoutHelper {

    /**
     * Logs the session's player out: the user and the last third-party authorization are
     * forgotten, the logout recorded and the game's logout callback told.
     */
    public static void logout(Activity activity) {
        SdkSessionManager session = SdkSessionManager.getInstance();
        UserInfo userInfo = session.getUserInfo();
        // Recorded before clearUserInfo so the uid can still be read; with no user logged in, the
        // uid recorded is null.
        RecordManager.record("logout", "uid", userInfo == null ? null : userInfo.getUid(),
                "deviceId", DeviceUtil.getDeviceId(activity));
        session.clearUserInfo();
        session.setThirdInfo(null);
        // The game is told last, so the session is already empty when onLogout runs; with no
        // logout callback set, nobody is told.
        IGlobalSdkAPICallback.ILogoutCallback callback = session.getLogoutCallback();
        if (callback != null) {
            callback.onLogout();
        }
    }
}
