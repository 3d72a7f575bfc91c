package com.learn.sxzjpx.bean;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * 本地知识点学习记录，表 scorm_study
 */
@Table(name = "scorm_study")
public class ScormStudy extends ScormSync {
    @Column(name = "id", isId = true, autoGen = true)
    public int id;
}
