/*
 * The learning-record fields for one knowledge point. The Column names take effect through the
 * ScormStudy table that extends this class, since this class has no Table of its own.
 */
package com.learn.sxzjpx.bean;

import org.xutils.db.annotation.Column;

/**
 * 知识点学习记录，同步到服务器的字段（列由子类 ScormStudy 的表收集）
 */
public class ScormSync {
    @Column(name = "sco_id")
    public String sco_id;
    @Column(name = "course_id")
    public int course_id;
    /*
     * 学习时长（秒）
     */
    @Column(name = "session_time")
    public int session_time;
    /**
     * learn_times is a count kept beside the time fields above.
     */
    @Column(name = "learn_times")
    public int learn_times;
    /*
     * 播放位置（秒）
     */
    @Column(name = "lesson_location")
    public int lesson_location;
    @Column(name = "scorm_status")
    public int scorm_status;
    @Column(name = "last_learn_time")
    public String last_learn_time;
}
