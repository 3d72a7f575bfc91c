/*
 * Tracks one learner's progress on one SCORM item of a course and uploads all stored progress to
 * the server. The constructor loads the ScormStudy record for the item's identifier and course
 * from the local database. If none exists, it creates and saves a blank record, then counts the
 * visit in memory. addStudyTime, the play-location setter and studyFinish change only the
 * in-memory record; saveData must be called to persist those changes. sendSyncJson runs startSync
 * on an IO thread under the static isSync guard. startSync groups every stored record by course,
 * sends them encrypted, then resets time and stores the progress for each course the server
 * returns.
 */
package com.learn.sxzjpx.utils;

import com.learn.sxzjpx.MyApplication;
import com.learn.sxzjpx.RequestParamsFactory;
import com.learn.sxzjpx.bean.CourseBean;
import com.learn.sxzjpx.bean.JsonCourseSyncBean;
import com.learn.sxzjpx.bean.ScormBean;
import com.learn.sxzjpx.bean.ScormStudy;
import com.learn.sxzjpx.bean.ScormSync;
import com.learn.sxzjpx.component.IEventBus;
import com.learn.sxzjpx.db.DatabaseManage;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.schedulers.Schedulers;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.xutils.http.HttpMethod;
import org.xutils.http.RequestParams;

public class CourseStudyUtil {

    private final CourseBean courseBean;
    private final ScormBean scormBean;

    // 学习记录
    private ScormStudy scormStudy;
    /**
     * Shared by all instances; true while a sync is running, so overlapping calls to sendSyncJson
     * skip the work.
     */
    private static boolean isSync;
    public CourseStudyUtil(CourseBean  courseBean, ScormBean  scormBean) {
        this.courseBean = courseBean;
        this.scormBean = scormBean;
        // 查询本地数据库，是否学习过
        scormStudy = DatabaseManage.getInstance().getScormStudy(getScormId(),courseBean.course_id);
        if (scormStudy == null) {
            scormStudy = createInitScormStudy();
            saveData();
        }
        // Incremented after the first save, so a new record is stored with its initial count; the
        // increment reaches the database only on a later saveData.
        scormStudy.learn_times++;

    }

    /**
     * 提供一个默认初始化的学习记录
     */
    ScormStudy createInitScormStudy() {
        ScormStudy scormStudy = new ScormStudy();
        scormStudy.sco_id = getScormId();
        scormStudy.course_id = courseBean.course_id;
        return scormStudy;
    }

    public String getScormId() {
        return this.scormBean.identifier;
    }

    /**
     * 累加新的学习时间
     */
    public void addStudyTime(int timer) {
        // timer is added in whatever unit the caller uses; the last-learn time is stamped in
        // device local time.
        this.scormStudy.session_time += timer;
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss");
        this.scormStudy.last_learn_time = simpleDateFormat.format(new Date());
    }

    /**
     * 设置学习位置 传入单位：毫秒
     */
    public void setStudyPlayLocation(int playLocation) {
        //单位：秒
        this.scormStudy.lesson_location = playLocation / 1000;
    }

    /**
     * 学习时长不做记录
     */
    public void setStudyPlayDuration(int playDuration) {
    }

    /**
     * 获得学习位置 单位：毫秒
     */
    public int getStudyPlayLocation() {
        // Converts the stored seconds back to milliseconds, so a saved 125400 comes back as
        // 125000.
        return this.scormStudy.lesson_location * 1000;
    }

    //单机知识点完成度
    public void studyFinish() {
        // Marks the item complete in memory only; saveData is still needed to store it.
        this.scormStudy.scorm_status = 1;
    }

    /**
     * 保存学习记录到数据库
     */
    public void saveData() {
        DatabaseManage.getInstance().saveScormStudy(this.scormStudy);
    }

    /**
     * 同步未上传的同步数据
     */
    public static void sendSyncJson(){

        Observable.create(new ObservableOnSubscribe<Object>() {
            @Override
            public void subscribe(ObservableEmitter<Object> observableEmitter) throws Exception {
                //防止 同步任务重复执行
                if (!isSync){
                    synchronized (CourseStudyUtil.class) {
                        try {
                            if (!isSync){
                                isSync=true;
                                startSync();
                            }
                        }catch (Throwable ex){
                            ex.printStackTrace();
                            LogUtils.e("同步失败！"+ex.getMessage());
                        }finally {
                            // Reset even after a failure, so a later call can retry the sync.
                            isSync=false;
                        }
                    }
                }
            }
        }).subscribeOn(Schedulers.io()).subscribe();
    }
    public static void startSync() throws Throwable{
        if (NetXutils.isNetworkAvailable()) {
            List<ScormStudy> allCourseScorm = DatabaseManage.getInstance().getCourseAllScorm();
            // Nothing is sent when there are no stored records.
            if (allCourseScorm != null && allCourseScorm.size() > 0) {
                ArrayList<HashMap<String, Object>> course = new ArrayList<>();
                HashMap<String, HashMap<String, Object>> courseMap=new HashMap<>();
                //组装数据
                for ( ScormStudy scorm:allCourseScorm) {
                    String course_id=String.valueOf(scorm.course_id);
                    HashMap<String, Object> course_obj=courseMap.get(course_id);
                    if(course_obj==null){
                        course_obj=new HashMap<>();
                        courseMap.put(course_id,course_obj);
                        course.add(course_obj);
                    }
                    ArrayList<ScormSync> course_scorms = (ArrayList<ScormSync>) course_obj.get("scorm_data");
                    if(course_scorms==null){
                        course_scorms= new ArrayList<>();
                        course_obj.put("scorm_data",course_scorms);
                        course_obj.put("course_id",course_id);
                    }
                    course_scorms.add(scorm);
                }
                HashMap<String, Object> rootMap = new HashMap<>();
                HashMap<String, Object> study_sync = new HashMap<>();
                rootMap.put("status", 1);
                rootMap.put("timestamp", AesUtil.getTimestamp());
                rootMap.put("study_sync", study_sync);
                RequestParams datetimeParams = RequestParamsFactory.baseRequestParams();
                datetimeParams.setUri("http://api.learning.example/device/datetime.do");
                //同步请求
                String datetime = NetXutils.instance().getHttp().requestSync(HttpMethod.GET, datetimeParams, String.class);
                study_sync.put("user_id", MyApplication.getLoginUserId());
                study_sync.put("datetime", datetime);
                // The digest is the MD5 of the server datetime followed by a fixed suffix, tying
                // the upload to that timestamp.
                study_sync.put("digest", DesUtil.MD5.toMd5(datetime + "DIGEST_SECRET_PLACEHOLDER"));
                study_sync.put("course", course);
                String json = GsonUtils.gson().toJson(rootMap);
                // The whole payload is AES-encrypted into one "param" body parameter, and the
                // response is decrypted with the same helper before parsing.
                String encryptJson = AesUtil.encrypt(json);
                RequestParams requestParams = RequestParamsFactory.baseRequestParams();
                requestParams.setMethod(HttpMethod.POST);
                requestParams.setUri("http://api.learning.example/device/study_sync.do");
                requestParams.addBodyParameter("param", encryptJson);
                //同步请求
                String syncResult = NetXutils.instance().getHttp().requestSync(HttpMethod.POST, requestParams, String.class);
                LogUtils.e(syncResult);
                String decryptResult = AesUtil.decrypt(syncResult);
                JsonCourseSyncBean jsonCourseSyncBean = GsonUtils.gson().fromJson(decryptResult, JsonCourseSyncBean.class);
                if (jsonCourseSyncBean.status==1&&jsonCourseSyncBean.course!=null){
                    for (int i = 0; i < jsonCourseSyncBean.course.size(); i++) {
                        JsonCourseSyncBean.Data data = jsonCourseSyncBean.course.get(i);
                        //把这些课程的学习时间清零
                        DatabaseManage.getInstance().initScormStudyTime(data.course_id);
                        DatabaseManage.getInstance().updateCourseProgress(data.course_id,data.progress);
                    }
                    //发送刷新页面命令，以显示更新后的进度（百分比）
                    Evs.bus.post(new IEventBus.EvsCourseListUpdate());
                }
            }
        }
    }
}
