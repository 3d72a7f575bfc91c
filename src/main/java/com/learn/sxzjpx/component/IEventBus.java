/*
 * Declares the payload classes that components send to each other as events. BaseEvs carries one
 * object, typed by its generic parameter. The other classes carry a course choice, a directory
 * click, a download change, a network change or a request to load course data. The classes hold
 * data only: a sender fills the public fields and a receiver reads them.
 */
package com.learn.sxzjpx.component;

import com.learn.sxzjpx.bean.CourseBean;
import com.learn.sxzjpx.bean.ScormBean;
import com.learn.sxzjpx.download.DownloadInfo;

import java.io.Serializable;

import org.xutils.http.RequestParams;

public interface IEventBus {
	
	public static class BaseEvs<T> {
		public T object;
		public BaseEvs(){}; 
		public BaseEvs(T obj) {
			this.object = obj;
		}
	}
	/**
	 * Extends the raw BaseEvs, so object is untyped here; type names the kind of event, and only
	 * one kind is declared.
	 */
	public static class EvsObject extends BaseEvs {
		public TYPE type;
		public EvsObject(TYPE type){
			this.type = type;
		}
		public static enum TYPE {
			Person_Centent;

		}
	}
	public static class EvsIsPlayCourse {}
	/**
	 * 更新课程目录列表
	 *
	 */
	public static class EvsCourseListUpdate extends BaseEvs {}
	/**
	 * 根据课程状态判断是否播放课程
	 *
	 */
	public static class EvsIsCourseCheck extends BaseEvs<Boolean> {
		public EvsIsCourseCheck(boolean isCourseCheck) {
			super(isCourseCheck);
		}
	}
	
	public static class EvsCoursePlayList {
		/**传递的课程信息**/
		public EvsCourseData evsCourseData;
		/**点击数播放***/
		public EvsCourseDirItemClick evsCourseDirItemClick;
	}
	public static class EvsCourseData {
		/**传递的课程信息**/
		public CourseBean courseBean;
		/**当前播放SCO信息数据**/
		public ScormBean scormBean;
		public EvsCourseData(CourseBean courseBean, ScormBean scormBean) {
			this.courseBean = courseBean;
			this.scormBean = scormBean;
		}
	}
	/**
	 * 通知课程目录播放暂停
	 *
	 */
	public static class EvsCourseDirItemClick extends BaseEvs{
		/**分组位置**/
		public int group;
		/**分组索引位置**/
		public int child;
		/**是否播放**/
		public boolean isPlayer;
		/**
		 * Passes group and child to the two-argument constructor, then sets the play flag; the
		 * two-argument form leaves isPlayer false.
		 */
		public EvsCourseDirItemClick(int group, int child, boolean isPlayer) {
			this(group, child);
			this.isPlayer = isPlayer;
		}
		
		public EvsCourseDirItemClick(int group, int child) {
			this.group = group;
			this.child = child;
		}
	} 
	/**
	 * 通知下载事件
	 *
	 */
	public static class EvsCourseDownloadChange extends BaseEvs<DownloadInfo>{
		public EvsCourseDownloadChange(DownloadInfo object) {
			super(object);
		}

	}
	/**
	 * 通知网络变化
	 *
	 */
	public static class EvsNetChange {
		/**下载的网络变化**/
		public static final int TYPE_DOWNLOAD = 1; 
		/**播放的网络变化**/
		public static final int TYPE_PLAY = 2; 
		/**
		 * Meant to hold TYPE_DOWNLOAD or TYPE_PLAY; with no constructor it stays 0 until assigned.
		 */
		public int type;
	}
	/**
	 * 根据此类型切换请求到的数据
	 *
	 */
	public static class EvsCourseRequest implements Serializable {
		public int type;
		public RequestParams params;
		public boolean isSaveDatabase;
		/**
		 * Only params is set here, so type stays 0 and isSaveDatabase stays false until the caller
		 * assigns them.
		 */
		public EvsCourseRequest(RequestParams params) {
			this.params = params;
		}
	}
}
