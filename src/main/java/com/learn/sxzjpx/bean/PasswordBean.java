package com.learn.sxzjpx.bean;

/**
 * 修改密码接口返回
 */
public class PasswordBean extends JsonBaseBean {
}
