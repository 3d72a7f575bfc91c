/*
 * A singleton, created eagerly, that loads one quality section from the bundled
 * quality_config.json and keeps it until the next read. Each read clears the stored config first,
 * so a failed read leaves getConfig returning null instead of the previous level's values.
 */
package com.learn.sxzjpx.face.manager;

import android.content.Context;

import com.google.gson.JsonObject;
import com.learn.sxzjpx.face.model.QualityConfig;
import com.learn.sxzjpx.utils.GsonUtils;
import com.learn.sxzjpx.utils.LogUtils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * 读取 assets/quality_config.json 中的质量等级：0 正常（"normal"），1 宽松（"loose"）
 */
public class QualityConfigManager {
    private static final String FILE_NAME = "quality_config.json";
    private static final QualityConfigManager instance = new QualityConfigManager();
    private QualityConfig config;

    private QualityConfigManager() {
    }

    public static QualityConfigManager getInstance() {
        return instance;
    }

    public void readQualityFile(Context context, int qualityLevel) {
        config = null;
        InputStream in = null;
        try {
            in = context.getAssets().open(FILE_NAME);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int len;
            // The whole asset is read into memory before parsing and then decoded as UTF-8.
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            JsonObject root = GsonUtils.gson().fromJson(out.toString("UTF-8"), JsonObject.class);
            // 缺少该等级时 fromJson(null) 返回 null
            config = GsonUtils.gson().fromJson(root.get(qualityLevel == 1 ? "loose" : "normal"), QualityConfig.class);
        } catch (Exception e) {
            LogUtils.e("质量配置文件读取失败: " + e);
        } finally {
            // The stream is closed whether parsing succeeded or not, and errors from close are
            // ignored.
            if (in != null) {
                try {
                    in.close();
                } catch (Exception ignored) {
                }
            }
        }
    }

    /**
     * 最近一次 readQualityFile 的结果，文件不可读或解析失败时为 null
     */
    public QualityConfig getConfig() {
        return config;
    }
}
