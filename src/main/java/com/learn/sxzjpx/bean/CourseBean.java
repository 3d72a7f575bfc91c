package com.learn.sxzjpx.bean;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 课程信息，服务器返回的课程，也保存在表 user_course 中
 */
@Table(name = "user_course")
public class CourseBean implements Serializable {
    @Column(name = "id", isId = true, autoGen = true)
    public int id;
    @Column(name = "course_id")
    public int course_id;
    @Column(name = "course_no")
    public String course_no;
    @Column(name = "course_name")
    public String course_name;
    @Column(name = "logo")
    public String logo;
    @Column(name = "courseware_url")
    public String courseware_url;
    /*
     * 课件类型 1 视频, 2 pdf, 3 音频+zip, 5 html
     */
    @Column(name = "courseware_type_mobile")
    public int courseware_type_mobile;
    /**
     * The column is stored as given, and nothing in this class gives its values a meaning.
     */
    @Column(name = "definition")
    public int definition;
    /*
     * 学时（小时）
     */
    @Column(name = "learning_time")
    public double learning_time;
    /**
     * progress is kept as a double; HomeAdapter caps the value it shows at 100.
     */
    @Column(name = "progress")
    public double progress;
    /*
     * 1 已完成
     */
    @Column(name = "status")
    public int status;
    /*
     * 1 已选
     */
    @Column(name = "is_elective")
    public int is_elective;
    @Column(name = "elective_message")
    public String elective_message;
    /*
     * 年度, 如 "2026"
     */
    @Column(name = "create_time")
    public String create_time;
    @Column(name = "class_id")
    public int class_id;
    @Column(name = "assign_id")
    public int assign_id;
    @Column(name = "last_study_time")
    public String last_study_time;
    /*
     * 课程的知识点列表（不入库）
     */
    public ArrayList<ScormBean> scormBeanList;
}
