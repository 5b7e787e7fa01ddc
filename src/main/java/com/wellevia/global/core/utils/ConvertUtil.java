package com.wellevia.global.core.utils;

import java.util.ArrayList;
import java.util.List;

public class ConvertUtil {

    /**
     * The server's third-party login types as UserInfo keeps types: decimal strings.
     */
    public static List<String> convertThirdUsers(List<Integer> thirdUsers) {
        if (thirdUsers == null) {
            return null;
        }
        List<String> types = new ArrayList<>();
        for (Integer type : thirdUsers) {
            types.add(String.valueOf(type));
        }
        return types;
    }
}
