/*
 * A response giving, per course_id, the progress value the server holds.
 */
package com.learn.sxzjpx.bean;

import java.util.List;

/**
 * 学习同步接口返回：各课程的最新进度
 */
public class JsonCourseSyncBean extends JsonBaseBean {
    public List<Data> course;

    public static class Data {
        public int course_id;
        public double progress;
    }
}
