/*
 * A response carrying the selectable years and a course list, on top of the JsonBaseBean fields.
 */
package com.learn.sxzjpx.bean;

import java.util.List;

/**
 * 课程列表（带年度）
 */
public class CourseListBean extends JsonBaseBean {
    public List<String> years;
    public List<CourseBean> courses;
}
