/*
 * Defines the outcome objects of a network request. Result pairs a request code with a message and
 * can hold the raw response text. ResultError adds an error code, meant to be one of the four
 * constants 101 to 104 declared at the top.
 */
package com.learn.sxzjpx.bean;

/**
 * 网络请求数据处理的返回结果bean
 *
 */
public class NetResultBean {
	/**
	 * 网络状态错误
	 */
	public final static int CODE_ERROR_NONET=101; 
	/**
	 * 数据请求失败
	 */
	public final static int CODE_ERROR_NET_FAIL=102; 
	/**
	 * 数据处理异常
	 */
	public final static int CODE_ERROR_DATA_FAIL=103; 
	
	/**
	 * 数据解析异常
	 */
	public final static int CODE_ERROR_DATA_PARASE_FAIL=104;
	/**
	 * bean结果信息
	 *
	 */
	public static class Result {
		public Result(int requestCode, String resultMessage) {
			this.requestCode = requestCode;
			this.resultMessage = resultMessage;
		}
		/**
		 * 请求的标识
		 */
		public int requestCode;
		/**
		 * 返回结果字符串
		 */
		public String resultMessage;
		/**
		 * 返回结果原数据
		 */
		public String resultString;
		/**
		 * Leaves out resultString, so a logged Result shows only the request code and the message.
		 */
		@Override
		public String toString() {
			return "Result{" +
					"requestCode=" + requestCode +
					", resultMessage='" + resultMessage + '\'' +
					'}';
		}
	}
	
	/**
	 * 请求结果错误的状态信息
	 *
	 */
	public static class ResultError extends Result {
		/**
		 * 错误的状态码
		 */
		public int errorCode;
		public ResultError(int requestCode, String resultMessage, int errorCode) {
			super(requestCode, resultMessage);
			this.errorCode = errorCode;
			this.requestCode = requestCode;
		}
		/**
		 * Prints the same fields as Result, followed by errorCode.
		 */
		@Override
		public String toString() {
			return "ResultError{" +
					"requestCode=" + requestCode +
					", resultMessage='" + resultMessage + '\'' +
					", errorCode=" + errorCode +
					'}';
		}
	}
}
