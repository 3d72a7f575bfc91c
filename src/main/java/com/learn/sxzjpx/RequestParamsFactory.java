/*
 * Builds xUtils RequestParams for the server endpoints listed in HttpUrl. Most builders put fields
 * into a map, serialize it to JSON and AES-encrypt it with AesUtil. createParams then sends the
 * ciphertext as the single "param" parameter. getCommonData starts the map with the stored user's
 * id, and baseRequestParams gives every request the same timeouts and cache age.
 */
package com.learn.sxzjpx;

import com.learn.sxzjpx.bean.CourseBean;
import com.learn.sxzjpx.utils.AesUtil;
import com.learn.sxzjpx.utils.AppUtils;

import java.util.HashMap;
import java.util.Map;

import org.xutils.http.RequestParams;

public class RequestParamsFactory {

    public static RequestParams baseRequestParams() {
        RequestParams params = new RequestParams();
        // Connect and read timeouts are 30 s each, and cached responses are reused for up to 5 s
        // (5000 ms).
        params.setConnectTimeout(30 * 1000);
        params.setReadTimeout(30 * 1000);
        params.setCacheMaxAge(5 * 1000);
        return params;
    }

    //3.1加密json串
    public static String EncryptJsonStr(Map<String, Object> map) {
        // The map is serialized first and then encrypted, so the request carries ciphertext rather
        // than readable JSON.
        String json = AesUtil.valueJson(map);
        //aes加密
        return AesUtil.encrypt(json);
    }
    //3.2添加通用数据
    public static Map<String, Object> getCommonData() {
        Map<String, Object> map = new HashMap<String, Object>();
        // This is "" when no user is stored, because getLoginUserId falls back to "" without a
        // login.
        String user_id = MyApplication.getLoginUserId();
        map.put("user_id", user_id);
        return map;
    }

    public static RequestParams createUrlParams(String url) {
        RequestParams params = RequestParamsFactory.baseRequestParams();
        params.setUri(url);
        return params;
    }

    public static RequestParams createParams(String url, String json) {
        RequestParams requestParams = RequestParamsFactory.baseRequestParams();
        requestParams.setUri(url);
        requestParams.addParameter("param", json);
        return requestParams;
    }

    public static RequestParams downloadImsmanifest(CourseBean courseBean) {
        RequestParams params = baseRequestParams();
        String pathName = "/imsmanifest.xml";
        //下载imsmanifest路径  courseware_url@"/imsmanifest.xml";
        params.setUri(courseBean.courseware_url + pathName);
        // With resume and rename both off, each download goes to the same fixed path.
        // getDownloadCourseDir throws IllegalArgumentException for a course_no outside the course
        // folder and otherwise creates the folder.
        params.setAutoResume(false);
        params.setAutoRename(false);
        params.setSaveFilePath(MyApplication.getDownloadCourseDir(courseBean.course_no).getAbsolutePath() + pathName);
        return params;
    }

    //1、修改密码接口
    public static RequestParams getChangePassword(String old_password, String new_password) {
        Map<String, Object> map = getCommonData();
        map.put("old_password", old_password);
        map.put("new_password", new_password);
        return createParams(HttpUrl.URL_PASSWORD, EncryptJsonStr(map));
    }

    //2.登录接口
    public static RequestParams getLogin(String mobile, String password) {
        // Starts from an empty map rather than getCommonData, so no user_id is sent.
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("username", mobile);
        map.put("password", password);
        return createParams(HttpUrl.URL_LOGIN, EncryptJsonStr(map));
    }

    //3.推荐课程接口
    public static RequestParams getRecommend() {
        return createParams(HttpUrl.URL_RECOMMEND, EncryptJsonStr(getCommonData()));
    }

    //4.选择课程接口
    public static RequestParams getElectiveCourse(String course_id) {
        Map<String, Object> map = getCommonData();
        map.put("course_id", course_id);
        return createParams(HttpUrl.URL_COURSE_ELECTIVE, EncryptJsonStr(map));
    }

    //5.用户课程查询接口
    public static RequestParams getUserCourse() {
        return createParams(HttpUrl.URL_USER_COURSE, EncryptJsonStr(getCommonData()));
    }

    //6.选课中心接口
    public static RequestParams getElectiveCenterCourse(String year, String course_type) {
        Map<String, Object> map = getCommonData();
        map.put("year", year);
        //选课类型（1:时间唯一, 2:自由选修）
        map.put("course_type", course_type);
        // Sends year and course_type to URL_COURSE_YEAR rather than to a separate elective-center
        // URL.
        return createParams(HttpUrl.URL_COURSE_YEAR, EncryptJsonStr(map));
    }

    //7.用户状态查询接口
    public static RequestParams getUserStatus() {
        Map<String, Object> map = getCommonData();
        // client_id also comes from the stored login and is "" when none is saved.
        String client_id = MyApplication.getClientId();
        map.put("client_id", client_id);
        return createParams(HttpUrl.URL_USER_STATUS, EncryptJsonStr(map));
    }
    //8.版本更新接口
    public static RequestParams getVersion() {
        Map<String, Object> map = getCommonData();
        map.put("version", AppUtils.getAppVersionName(MyApplication.getContext()));
        // Sends device type "2", the same value as MyApplication.TYPE_DEVICES.
        map.put("device", "2");
        return createParams(HttpUrl.URL_VERSION, EncryptJsonStr(map));
    }

    //9.上传崩溃记录接口
    public static RequestParams getException(String exception) {
        // As with login, no user_id is included, so the report carries only the exception text and
        // the device type.
        Map<String, Object> map = new HashMap<>();
        map.put("exception", exception);
        map.put("device", "2");
        return createParams(HttpUrl.URL_EXCEPTION, EncryptJsonStr(map));
    }

    //10.学习统计年份接口
    public static RequestParams getUserRecordYears() {
        Map<String, Object> map = getCommonData();
        return createParams(HttpUrl.URL_USER_RECORD_YEAR, EncryptJsonStr(map));
    }

    //14.是否录入人脸
    public static RequestParams getFaceSeted() {
        return createParams(HttpUrl.URL_FACE_SETED, EncryptJsonStr(getCommonData()));
    }

    //15.录入人脸
    public static RequestParams getFaceSetUp(String faceBase64) {
        Map<String, Object> map = getCommonData();
        map.put("image", faceBase64);
        return createParams(HttpUrl.URL_FACE_SETUP, EncryptJsonStr(map));
    }

    //16.人脸比对
    public static RequestParams getFaceMatch(String faceBase64) {
        Map<String, Object> map = getCommonData();
        map.put("image", faceBase64);
        return createParams(HttpUrl.URL_FACE_MATCH, EncryptJsonStr(map));
    }

}
