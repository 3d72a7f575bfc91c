package com.learn.sxzjpx.bean;

/**
 * 用户状态接口返回
 */
public class JsonStatusBean extends JsonBaseBean {
}
