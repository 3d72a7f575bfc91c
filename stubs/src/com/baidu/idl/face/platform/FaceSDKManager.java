// Stand-in for the Baidu face SDK's com.baidu.idl.face.platform.FaceSDKManager (not served by any registry):
// holds the FaceConfig. The SDK's licence check stays in force and no licence can be verified without the
// SDK, so initialize() always ends in initFailure.
package com.baidu.idl.face.platform;

import android.content.Context;

import com.baidu.idl.face.platform.listener.IInitCallback;

public class FaceSDKManager {

    public static final int ERROR_LICENSE = -1;

    private static FaceSDKManager instance;
    private FaceConfig faceConfig = new FaceConfig();
    private Context context;

    private FaceSDKManager() {
    }

    public static synchronized FaceSDKManager getInstance() {
        if (instance == null) instance = new FaceSDKManager();
        return instance;
    }

    public FaceConfig getFaceConfig() {
        return faceConfig;
    }

    public void setFaceConfig(FaceConfig config) {
        faceConfig = config;
    }

    public void initialize(Context context, String licenseId, String licenseFileName, IInitCallback callback) {
        this.context = context.getApplicationContext();
        callback.initFailure(ERROR_LICENSE, "license " + licenseId + " (" + licenseFileName + ") could not be verified");
    }

    public void release() {
        context = null;
    }
}
