/*
 * Custom Application that sets up process-wide state. It installs MultiDex, initializes xUtils and
 * logging, stores itself and its context in static fields, and writes the launcher icon to the
 * cache directory once. Static helpers rebuild the logged-in user from JSON saved in
 * SharedPreferences under "user_info" and derive per-user folders from that user's id, creating
 * them on demand. The download service is started and bound only when initDownloadService is
 * called. Its binder is exposed through a static getter until unDownloadService tears it down.
 */
package com.learn.sxzjpx;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.IBinder;
import android.support.multidex.MultiDex;

import com.baidu.idl.face.platform.LivenessTypeEnum;
import com.learn.sxzjpx.bean.LoginBean;
import com.learn.sxzjpx.download.DownloadService;
import com.learn.sxzjpx.utils.Evs;
import com.learn.sxzjpx.utils.GsonUtils;
import com.learn.sxzjpx.utils.LogUtils;
import com.learn.sxzjpx.utils.ManageFile;
import com.learn.sxzjpx.utils.SharedPreUtil;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.DefaultRefreshFooterCreater;
import com.scwang.smartrefresh.layout.api.DefaultRefreshHeaderCreater;
import com.scwang.smartrefresh.layout.api.RefreshFooter;
import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.SpinnerStyle;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.x;

public class MyApplication extends Application {

    /**
     * 2 表配置（盒子），1表平板
     */
    public static final int TYPE_DEVICES = 2;

    /**
     * Set in onCreate, and null until the application object has been created.
     */
    public static MyApplication mApp;

    private static Context mContext;

    private Intent downloadServiceIntent;
    private static DownloadService.DownloadServiceBinder downloadSvBinder;
    private ServiceConnection downloadServiceconn;

    /**
     * Liveness-check settings kept as mutable statics, so every component in the process sees the
     * same values.
     */
    public static List<LivenessTypeEnum> livenessList = new ArrayList<LivenessTypeEnum>();
    public static boolean isLivenessRandom = true;
    public static boolean isOpenSound = true;
    public static boolean isActionLive = true;
    public static int qualityLevel = 0; //质量选项（0：正常，1：宽松）

    public static String course_id = "";


    static {
        // Runs once when the class loads, before any SmartRefreshLayout is built, so every layout
        // without its own header or footer gets these defaults.
        ClassicsHeader.REFRESH_HEADER_LASTTIME = "上次更新 yyyy-MM-dd HH:mm";
        //在BaseApplication将默认的颜色设置成透明，Header只需要设置成透明的颜色即可
        SmartRefreshLayout.setDefaultRefreshHeaderCreater(new DefaultRefreshHeaderCreater() {
            @Override
            public RefreshHeader createRefreshHeader(Context context, RefreshLayout layout) {
                //设置全局的Header构建器
                layout.setPrimaryColorsId(android.R.color.transparent, android.R.color.black);
                return new ClassicsHeader(context).setSpinnerStyle(SpinnerStyle.Translate);
            }
        });
        SmartRefreshLayout.setDefaultRefreshFooterCreater(new DefaultRefreshFooterCreater() {
            @Override
            public RefreshFooter createRefreshFooter(Context context, RefreshLayout layout) {
                return new ClassicsFooter(context).setSpinnerStyle(SpinnerStyle.Translate);
            }
        });
    }

    public static boolean isDebug = true;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Installed here rather than in onCreate because classes in secondary dex files may be
        // needed before onCreate runs.
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        setDebug(isDebug);

        // Assigned before anything else can call getContext, which throws until mContext is set.
        mApp = this;

        mContext = getApplicationContext();

        // xUtils has to be initialized before any request built by RequestParamsFactory is run.
        x.Ext.init(this);
        x.Ext.setDebug(isDebug);

        // The icon is written only when the file is missing, so later launches reuse the cached
        // copy.
        File file = getIconPath();
        if (!file.exists()) {
            Bitmap icon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
            ManageFile.saveBitmap(file, icon);
        }

    }

    void setDebug(boolean debug) {
        LogUtils.setDebug(debug);
    }

    public static Context getContext() {
        if (mContext == null)
            throw new RuntimeException("Context is null !!");
        return mContext;
    }

    public void initDownloadService() {

        // The service is started and then bound, so it keeps running on its own. The binder
        // arrives asynchronously in onServiceConnected, and getDownloadServiceBinder returns null
        // until then.
        downloadServiceIntent = new Intent(this, DownloadService.class);
        startService(downloadServiceIntent);
        downloadServiceconn = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
                downloadSvBinder = (DownloadService.DownloadServiceBinder) iBinder;
            }

            @Override
            public void onServiceDisconnected(ComponentName componentName) {

            }
        };
        bindService(downloadServiceIntent, downloadServiceconn, BIND_AUTO_CREATE);

    }

    public static DownloadService.DownloadServiceBinder getDownloadServiceBinder() {
        return downloadSvBinder;
    }

    @Override
    public void onTerminate() {
        unDownloadService();
        super.onTerminate();
    }

    public void unDownloadService() {
        // A null binder means the service was never bound or was already torn down, so repeated
        // calls do nothing. The steps run in order: cancel the downloads, drop the event
        // registrations for the binder class, unbind, then stop. Clearing the binder last keeps
        // the guard valid.
        if (downloadSvBinder != null) {
            downloadSvBinder.cancelAll();
            Evs.unAllClassEvent(DownloadService.DownloadServiceBinder.class);
            unbindService(downloadServiceconn);
            stopService(downloadServiceIntent);
            downloadSvBinder = null;
        }
    }



    private static LoginBean userLoginBean;
    private static Map<String,Activity> destroyMap = new HashMap<>();

    //当前登录人员信息
    public static int getUserFaceStatus() {
        // Each call reparses the stored login JSON. When getUserBean returns null, these helpers
        // return 0 or "" instead of failing.
        return (MyApplication.getUserBean() == null) ? 0 : MyApplication.getUserBean().user.face_status;
    }

    public static String getLoginUserId() {
        return (MyApplication.getUserBean() == null) ? "" : MyApplication.getUserBean().user.id;
    }

    public static String getClientId() {
        return (MyApplication.getUserBean() == null) ? "" : MyApplication.getUserBean().user.client_id;
    }

    public static File getUserDir() {
        // Each directory helper creates its folder when it is missing, so callers receive a path
        // that has been made.
        File file = new File(ManageFile.getAppDir(), getLoginUserId() + "/");
        if (!file.exists()) {
            file.mkdirs();
        }
        return file;
    }

    public static File getJsonDir() {
        File file = new File(getUserDir(), "/Json/");
        if (!file.exists()) {
            file.mkdirs();
        }
        return file;
    }

    public static File getUserSdcardDir() {
        // Per-user data sits under App_Data beside the sdcard cache directory, for example <cache
        // parent>/App_Data/<user id>/Course/ for courses.
        File file = new File(ManageFile.getSdcardCacheDir().getParentFile(), "/App_Data/" + getLoginUserId() + "/");
        if (!file.exists()) {
            file.mkdirs();
        }
        return file;
    }

    public static File getUserScardCourseDir() {
        File file = new File(getUserSdcardDir(), "/Course/");
        if (!file.exists()) {
            file.mkdirs();
        }
        return file;
    }

    public static File getDownloadCourseDir(String course_no) {
        // Both paths sit in a nested Course folder, giving .../App_Data/<user
        // id>/Course/Course/<course_no>. A course_no such as "../x" that resolves outside that
        // base raises IllegalArgumentException before any folder is made.
        File base = new File(getUserScardCourseDir(), "/Course/");
        File file = new File(getUserScardCourseDir(), "/Course/" + course_no);
        if (!isWithinDir(base, file)) {
            throw new IllegalArgumentException("Invalid course_no: " + course_no);
        }
        if (!file.exists()) {
            file.mkdirs();
        }
        return file;
    }

    /**
     * Compares canonical paths, which resolve ".." segments and symbolic links. The separator is
     * added before the prefix test so that /a/Course2 does not count as inside /a/Course. An
     * IOException on either path counts as outside.
     */
    private static boolean isWithinDir(File dir, File file) {
        try {
            String basePath = dir.getCanonicalPath();
            String filePath = file.getCanonicalPath();
            return filePath.equals(basePath) || filePath.startsWith(basePath + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    public static File getDownloadCourseFileDir(String course_no) {
        File file = new File(getDownloadCourseDir(course_no) + "/download/");
        if (!file.exists()) {
            file.mkdirs();
        }
        return file;
    }

    public static File getIconPath() {
        return new File(ManageFile.getAppCacheDir(), "my_icon.jpg");
    }


    public static int getColorResid(int residId) {
        return MyApplication.getContext().getResources().getColor(residId);
    }

    /**
     * Reads SharedPreferences on every call instead of caching, so the result reflects the last
     * saved user_info. It is synchronized on the class, the same lock that setUserLoginBean uses.
     */
    public synchronized static LoginBean getUserBean() {
        String userInfo = SharedPreUtil.instance().get("user_info", "");
        return GsonUtils.gson().fromJson(userInfo, LoginBean.class);
    }

    public synchronized static void setUserLoginBean(LoginBean loginBean) {
        userLoginBean = loginBean;
    }

}
