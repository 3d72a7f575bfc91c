/*
 * Holds one quality level for face checks as float fields that are only read, through getters.
 * Nothing in the class assigns them, so their values come from the JSON reader that fills the
 * fields by name. Any key missing from that level leaves its field at 0.
 */
package com.learn.sxzjpx.face.model;

/**
 * 人脸质量参数，由 QualityConfigManager 从 assets/quality_config.json 的一个等级读出（字段名即 JSON 键名）
 */
public class QualityConfig {
    private float blur;
    /**
     * minIllum and maxIllum form a brightness range and are read as a pair.
     */
    private float minIllum;
    private float maxIllum;
    /**
     * One occlusion value per face region: eyes, nose, mouth, left and right contour, and chin.
     */
    private float leftEyeOcclusion;
    private float rightEyeOcclusion;
    private float noseOcclusion;
    private float mouseOcclusion;
    private float leftContourOcclusion;
    private float rightContourOcclusion;
    private float chinOcclusion;
    /**
     * Head pose angles, one value per axis.
     */
    private float pitch;
    private float yaw;
    private float roll;

    public float getBlur() {
        return blur;
    }

    public float getMinIllum() {
        return minIllum;
    }

    public float getMaxIllum() {
        return maxIllum;
    }

    public float getLeftEyeOcclusion() {
        return leftEyeOcclusion;
    }

    public float getRightEyeOcclusion() {
        return rightEyeOcclusion;
    }

    public float getNoseOcclusion() {
        return noseOcclusion;
    }

    public float getMouseOcclusion() {
        return mouseOcclusion;
    }

    public float getLeftContourOcclusion() {
        return leftContourOcclusion;
    }

    public float getRightContourOcclusion() {
        return rightContourOcclusion;
    }

    public float getChinOcclusion() {
        return chinOcclusion;
    }

    public float getPitch() {
        return pitch;
    }

    public float getYaw() {
        return yaw;
    }

    public float getRoll() {
        return roll;
    }
}
