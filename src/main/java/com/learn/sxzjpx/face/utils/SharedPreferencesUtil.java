/*
 * Reads typed values from the private "face_config" preferences file, choosing the getter from the
 * runtime type of the default value passed in.
 */
package com.learn.sxzjpx.face.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 人脸模块自己的偏好文件（如 "quality_save"）
 */
public class SharedPreferencesUtil {
    private final SharedPreferences sp;

    public SharedPreferencesUtil(Context context) {
        sp = context.getSharedPreferences("face_config", Context.MODE_PRIVATE);
    }

    /**
     * 按默认值的类型读取，返回同类型的对象；其他类型直接返回默认值
     */
    public Object getSharedPreference(String key, Object defaultValue) {
        // A null default, or one of another type such as Double, matches no branch and is returned
        // as is without reading the file. A stored value whose type differs from the default's
        // makes the typed getter throw ClassCastException.
        if (defaultValue instanceof Integer) {
            return sp.getInt(key, (Integer) defaultValue);
        } else if (defaultValue instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) defaultValue);
        } else if (defaultValue instanceof Float) {
            return sp.getFloat(key, (Float) defaultValue);
        } else if (defaultValue instanceof Long) {
            return sp.getLong(key, (Long) defaultValue);
        } else if (defaultValue instanceof String) {
            return sp.getString(key, (String) defaultValue);
        }
        return defaultValue;
    }
}
