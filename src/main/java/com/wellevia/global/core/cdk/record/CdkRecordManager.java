/*
 * One shared instance turns an activation's outcome into a record event for success or failure,
 * tagged with the uid, the code and the device id.
 */
package com.wellevia.global.core.cdk.record;

import android.content.Context;

import com.wellevia.global.core.moudle.record.RecordManager;
import com.wellevia.global.core.utils.DeviceUtil;

/**
 * Records how activation-code (CDK) activations end, with the device they ran on.
 */
public class CdkRecordManager {

    private static final CdkRecordManager INSTANCE = new CdkRecordManager();

    public static CdkRecordManager getInstance() {
        return INSTANCE;
    }

    public void recordSuccess(Context context, String uid, String code) {
        RecordManager.record("cdkActivateSuccess", "uid", uid, "code", code, "deviceId", DeviceUtil.getDeviceId(context));
    }

    public void recordFailure(Context context, String uid, String code, String msg) {
        // The same fields as a success plus the failure message, each name followed by its value
        // after the event name.
        RecordManager.record("cdkActivateFail", "uid", uid, "code", code, "deviceId", DeviceUtil.getDeviceId(context), "msg", msg);
    }
}
