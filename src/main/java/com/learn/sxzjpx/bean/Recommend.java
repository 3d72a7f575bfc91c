/*
 * The home-page response: a course list, a large recommended list, and the user's record for one
 * year. That record holds the selected and completed hours for common and professional courses,
 * all as text.
 */
package com.learn.sxzjpx.bean;

import java.util.List;

/**
 * 首页推荐接口返回
 */
public class Recommend extends JsonBaseBean {
    public List<CourseBean> courses;
    public List<CourseBean> recommend_big;
    public UserRecordBean user_record;

    public static class UserRecordBean {
        public String year;
        /*
         * 公需课
         */
        public PeriodBean common_course;
        /*
         * 专业课
         */
        public PeriodBean professional_course;
    }

    /**
     * 学时（文本）
     */
    public static class PeriodBean {
        public String select_period;
        public String completed;
    }
}
