/*
 * Sets only whether the button takes taps; its look is left unchanged.
 */
package com.wellevia.global.core.utils;

import android.content.Context;
import android.widget.TextView;

public class ButtonStateUtil {

    /**
     * Turns taps on or off; the screen shows the state through the button's text and background.
     */
    public static void setButtonEnabled(Context context, TextView button, boolean enabled) {
        button.setClickable(enabled);
    }
}
