/*
 * Holds the login reply: the base result fields, plus the unit's name and UUID, a contact phone
 * and QQ number, and a nested user record with its own status, face status and message.
 */
package com.learn.sxzjpx.bean;

/**
 * 类说明：登录返回格式BEAN
 */
public class LoginBean extends JsonBaseBean {
	/*
	 * 所属单位的名称
	 */
	public String system_name;
	/*
	 * 所属单位UUID
	 */
	public String system_uuid;
	/*
	 * 登录用户信息
	 */
	public UserBean user;
	/*
	 * 联系方式电话号码
	 */
	public String tel;
	/*
	 * 联系方式QQ号
	 */
	public String qq;
	
	public static class UserBean {
		/*
		 * 用户的ID
		 */
		public String id;
		/*
		 * 用户的UUID
		 */
		public String uuid;
		/*
		 * 用户的真实名称
		 */
		public String realname;
		/*
		 * 客户端唯一标识信息
		 */
		public String client_id;
		/*
		 * 用户状态
		 */
		public int status;
		/*
		 * 服务器上的面部信息状态
		 */
		public int face_status;
		
		public String message;
	}
}
