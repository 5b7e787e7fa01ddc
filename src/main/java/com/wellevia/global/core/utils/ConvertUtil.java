/*
 * Maps login types between the server's numbers and the names used by the game, the third-party
 * login SDK and analytics, using three parallel arrays matched by index. Each lookup by server
 * number goes through indexOf, and an unknown number gives a fallback value instead of an
 * exception.
 */
package com.wellevia.global.core.utils;

import android.content.Context;

import com.wellevia.global.base.commom.ResourceUtil;
import com.wellevia.global.base.utils.Logger2;
import com.wellevia.global.core.bean.ThirdInfo;
import com.wellevia.global.login.ThirdLoginResult;

import java.util.ArrayList;
import java.util.List;

/**
 * The server knows login types by number; the game and the third-party login SDK by name.
 */
public class ConvertUtil {

    /**
     * The three arrays must keep the same length and order: index 5 is 24, "google" and "Google".
     * Adding a type means adding it to all three at the same position.
     */
    private static final int[] SERVER_TYPES = {0, 7, 8, 13, 18, 24, 25};
    private static final String[] CLIENT_TYPES = {"guest", "phone", "email", "migration", "share", "google", "facebook"};
    private static final String[] RECORD_NAMES = {"Guest", "Phone", "Email", "Migration", "Share", "Google", "Facebook"};

    /**
     * The server's third-party login types as UserInfo keeps types: decimal strings.
     */
    public static List<String> convertThirdUsers(List<Integer> thirdUsers) {
        // A null list stays null instead of becoming empty.
        if (thirdUsers == null) {
            return null;
        }
        List<String> types = new ArrayList<>();
        for (Integer type : thirdUsers) {
            // A null element becomes the string "null" through String.valueOf(Object).
            types.add(String.valueOf(type));
        }
        return types;
    }

    /**
     * The server's login type of the game's type name; -1 for a name it does not know.
     */
    public static int clientToServer(String clientType) {
        // Linear search by name: "email" is found at index 2 and gives 8.
        for (int i = 0; i < CLIENT_TYPES.length; i++) {
            if (CLIENT_TYPES[i].equals(clientType)) {
                return SERVER_TYPES[i];
            }
        }
        Logger2.error("unknown login type " + clientType);
        return -1;
    }

    /**
     * The game's name of a server login type, the name the third-party login SDK takes too; null
     * for a type without one.
     */
    public static String toThirdLoginType(int serverType) {
        int index = indexOf(serverType);
        // 25 gives "facebook"; a number that is not listed, such as 3, gives null.
        return index < 0 ? null : CLIENT_TYPES[index];
    }

    /**
     * The login type's name in analytics records, e.g. "Guest" for 0.
     */
    public static String getLoginTypeName(int serverType) {
        int index = indexOf(serverType);
        // An unknown number falls back to its decimal text, so 99 gives "99".
        return index < 0 ? String.valueOf(serverType) : RECORD_NAMES[index];
    }

    /**
     * The player's message when the app a login type goes through is not installed; empty for a
     * type the SDK does not know.
     */
    public static String getUninstalledAppTip(Context context, int serverType) {
        int index = indexOf(serverType);
        // The record name goes into the tip's format string; 24 fills it with "Google".
        return index < 0 ? "" : String.format(ResourceUtil.getString(context, "global_lib_uninstalled_app_tip"), RECORD_NAMES[index]);
    }

    public static ThirdInfo toThirdInfo(ThirdLoginResult result) {
        // Copies the login result's type, open id and token into a ThirdInfo.
        return new ThirdInfo(result.getType(), result.getOpenId(), result.getToken());
    }

    /**
     * Returns the first matching index, or −1, which each caller turns into its own fallback.
     */
    private static int indexOf(int serverType) {
        for (int i = 0; i < SERVER_TYPES.length; i++) {
            if (SERVER_TYPES[i] == serverType) {
                return i;
            }
        }
        return -1;
    }
}
