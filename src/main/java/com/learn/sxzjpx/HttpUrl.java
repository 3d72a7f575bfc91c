/*
 * Holds the server endpoint addresses and the integer request codes that go with them. Each URL is
 * the base address from BuildConfig.url followed by a /device/... path, so changing the base there
 * moves every endpoint at once. The APK download link comes separately from BuildConfig.url_apk.
 * The codes are plain ints from 1 to 17.
 */
package com.learn.sxzjpx;

public class HttpUrl {



    /***********具体到一个接口*********************/
    public static final String URL_HTTP = BuildConfig.url;

    //下载apk
    public static final String URL_APK = BuildConfig.url_apk;

    //登录
    public static final  String URL_LOGIN = URL_HTTP + "/device/login.do";
    /**
     * Codes run from 1 to 17 with no repeats, so each code names one request type, and a new code
     * needs an unused number.
     */
    public static final  int CODE_LOGIN = 1;

    //版本检测
    public static final  String URL_VERSION = URL_HTTP + "/device/version_check.do";
    public static final  int CODE_VERSION = 2;



    //修改密码
    public static final  String URL_PASSWORD = URL_HTTP + "/device/change_password.do";
    public static final  int CODE_PASSWORD = 3;

    //用户状态
    public static final  String URL_USER_STATUS = URL_HTTP + "/device/user_status.do";
    public static final  int CODE_USER_STATUS = 4;

    //登录时间判断
    public static final  String URL_DATETIME = URL_HTTP + "/device/datetime.do";
    public static final  int CODE_DATETIME = 5;

    //6.推荐课程
    public static final  String URL_RECOMMEND = URL_HTTP + "/device/recommend.do";
    public static final  int CODE_RECOMMEND = 6;

    //7、可以选择的年份
    public static final  String URL_COURSE_YEAR = URL_HTTP + "/device/course!year.do";
    public static final  int CODE_COURSE_YEAR = 7;

    //选中课程
    public static final  String URL_COURSE_ELECTIVE = URL_HTTP + "/device/course!elective.do";
    public static final  int CODE_COURSE_ELECTIVE = 8;

    //课程学习记录
    public static final  String URL_STUDY_SYNC = URL_HTTP + "/device/study_sync.do";
    public static final  int CODE_STUDY_SYNC = 9;

    //用户课程查询
    public static final  String URL_USER_COURSE = URL_HTTP + "/device/user_course.do";
    public static final  int CODE_USER_COURSE = 10;

    //捕获异常
    public static final  String URL_EXCEPTION = URL_HTTP + "/device/exception!push.do";
    public static final  int CODE_EXCEPTION = 11;

    
    //下载课程Imsmanifest
    public static final  int CODE_DOWNLOAD_IMSMANIFEST = 12;

    
    //12、首个课程年份
    public static final  int CODE_FIRST_COURSE_YEAR = 13;

    
    //13、学习统计年份
    public static final  String URL_USER_RECORD_YEAR = URL_HTTP + "/device/user_record_year.do";
    /**
     * Codes 12 and 13 above belong to the imsmanifest download and first-course-year requests and
     * have no fixed URL here; the imsmanifest address is built per course in
     * RequestParamsFactory.downloadImsmanifest.
     */
    public static final  int CODE_USER_RECORD_YEAR = 14;

    //14.设备注册接口
    public static final String URL_REGISTER = URL_HTTP + "/device/register.do";
    
    //15.人脸库录入接口
    public static final String URL_FACE_SETUP = URL_HTTP + "/device/face_setup.do";
    /**
     * URL_REGISTER just above has no request code, and the face endpoints continue the numbering
     * at 15.
     */
    public static final int CODE_FACE_SETUP = 15;

    //16.人脸比对接口
    public static final String URL_FACE_MATCH = URL_HTTP + "/device/face_match.do";
    public static final int CODE_FACE_MATCH = 16;

    //17。是否录入人脸
    public static final String URL_FACE_SETED = URL_HTTP + "/device/face_seted.do";
    /**
     * The three endpoints after this one have no request code.
     */
    public static final int CODE_FACE_SETED = 17;

    //18.课程支付情况接口
    public static final String URL_COURSE_PAYMENT = URL_HTTP + "/device/course_payment.do";
    //19.获取考试答题记录
    public static final String URL_USER_EXAM = URL_HTTP + "/device/user_exam.do";
    //20.获取整年度学习统计学时
    public static final String URL_USER_RECORD = URL_HTTP + "/device/user_record.do";

}
