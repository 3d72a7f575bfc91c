package com.learn.sxzjpx.bean;

/**
 * 与服务器通讯接口的基类
 * 
 */
public class JsonBaseBean {
	/*
	 * 接口操作的结果
	 */
	public int status;

	/*
	 * 接口返回的消息
	 */
	public String message;
	
	/*
	 * 接口返回的时间戳
	 */
	public String timestamp;
	/*
	 * 接口返回的面部信息状态
	 */
	public int face_status;
}
