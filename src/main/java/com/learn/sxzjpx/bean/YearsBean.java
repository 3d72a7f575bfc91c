/*
 * A response holding the years available in the learning record.
 */
package com.learn.sxzjpx.bean;

import java.util.List;

/**
 * 学习档案年度列表
 */
public class YearsBean extends JsonBaseBean {
    public List<String> years;
}
