// Stand-in for the Baidu face SDK's com.baidu.idl.face.platform.FaceConfig (not served by any registry):
// the detection and liveness settings the app sets.
package com.baidu.idl.face.platform;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds face detection and liveness settings through plain setters. In this stub the values are
 * only stored, and none is read back except the liveness type list. That list is kept by
 * reference, so changes the caller makes to it later show through getLivenessTypeList.
 */
public class FaceConfig {

    private float blurness, brightness, brightnessMax, occLeftEye, occRightEye, occNose, occMouth;
    private float occLeftContour, occRightContour, occChin, headPitch, headYaw, headRoll;
    private float notFace, eyeClosed, scale, enlargeRatio, faceFarRatio, faceClosedRatio;
    private int minFaceSize, cacheImageNum, cropHeight, cropWidth, secType;
    private long timeDetectModule;
    private boolean livenessRandom, sound;
    private List<LivenessTypeEnum> livenessTypeList = new ArrayList<LivenessTypeEnum>();

    public void setBlurnessValue(float v) { blurness = v; }
    public void setBrightnessValue(float v) { brightness = v; }
    public void setBrightnessMaxValue(float v) { brightnessMax = v; }
    public void setOcclusionLeftEyeValue(float v) { occLeftEye = v; }
    public void setOcclusionRightEyeValue(float v) { occRightEye = v; }
    public void setOcclusionNoseValue(float v) { occNose = v; }
    public void setOcclusionMouthValue(float v) { occMouth = v; }
    public void setOcclusionLeftContourValue(float v) { occLeftContour = v; }
    public void setOcclusionRightContourValue(float v) { occRightContour = v; }
    public void setOcclusionChinValue(float v) { occChin = v; }
    public void setHeadPitchValue(float v) { headPitch = v; }
    public void setHeadYawValue(float v) { headYaw = v; }
    public void setHeadRollValue(float v) { headRoll = v; }
    public void setMinFaceSize(int v) { minFaceSize = v; }
    public void setNotFaceValue(float v) { notFace = v; }
    public void setEyeClosedValue(float v) { eyeClosed = v; }
    public void setCacheImageNum(int v) { cacheImageNum = v; }
    public void setLivenessRandom(boolean v) { livenessRandom = v; }
    public void setSound(boolean v) { sound = v; }
    public void setScale(float v) { scale = v; }
    public void setCropHeight(int v) { cropHeight = v; }
    public void setCropWidth(int v) { cropWidth = v; }
    public void setEnlargeRatio(float v) { enlargeRatio = v; }
    public void setSecType(int v) { secType = v; }
    public void setTimeDetectModule(long v) { timeDetectModule = v; }
    public void setFaceFarRatio(float v) { faceFarRatio = v; }
    public void setFaceClosedRatio(float v) { faceClosedRatio = v; }

    public void setLivenessTypeList(List<LivenessTypeEnum> list) {
        livenessTypeList = list;
    }

    public List<LivenessTypeEnum> getLivenessTypeList() {
        return livenessTypeList;
    }
}
