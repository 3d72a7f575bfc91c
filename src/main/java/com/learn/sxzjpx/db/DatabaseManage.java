/*
 * Keeps a per-user SQLite store, through xUtils DbUtils, of selected courses, SCORM study records
 * and download entries. getInstance lazily builds one shared instance, which stays null when no
 * user is logged in. recycler closes that instance so the next getInstance call opens the store
 * again. Most methods catch database errors, print them and return null, false, 0, -1 or an empty
 * collection, so callers must check the result. Download entries are grouped by targ_id and
 * group_id, and a status of 5 counts as finished.
 */
package com.learn.sxzjpx.db;

import android.database.Cursor;
import android.text.TextUtils;

import com.learn.sxzjpx.MyApplication;
import com.learn.sxzjpx.bean.CourseBean;
import com.learn.sxzjpx.bean.ScormStudy;
import com.learn.sxzjpx.download.DownloadInfo;
import com.learn.sxzjpx.utils.LogUtils;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.DbModelSelector;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.SqlInfo;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.db.table.DbModel;
import com.lidroid.xutils.exception.DbException;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

import org.xutils.DbManager;

/**
 * 类说明：数据库管理
 * 
 */
public class DatabaseManage {
	 /**
	  * Volatile, so the double-checked locking in getInstance gives other threads only a fully
	  * built instance.
	  */
	 private static volatile DatabaseManage instance;
	 private static final int DB_VERSION=1;
	 public static final String DB_NAME="UserDownload.db";
	 /**
	  * Every query goes through this object; recycler closes it and sets it to null.
	  */
	 private DbUtils dbUtils;
	 private static DbManager db;
	 private DatabaseManage() throws Exception {
		 // The file lies in the user's directory, so without a logged-in user the constructor
		 // throws; getInstance catches that and returns null.
		 String userId=MyApplication.getLoginUserId();
		 if(TextUtils.isEmpty(userId))
			 throw new Exception("未登录，无法初始化数据库");
		 DbUtils.DaoConfig daoConfig = new DbUtils.DaoConfig(MyApplication.getContext());
		 daoConfig.setDbName(DB_NAME);
		 daoConfig.setDbVersion(DB_VERSION);
		 daoConfig.setDbDir(MyApplication.getUserDir().getAbsolutePath());
		 // The helper builds the DbUtils and calls createTab to make the course, SCORM study and
		 // download tables; transactions are then enabled on the result.
		 dbUtils = XutilsDbUpdateHelper.build(daoConfig, new XutilsDbUpdateHelper.XutilsCreateTabListener() {
			 @Override
			 public void createTab(DbUtils dbutils) throws Exception {
				 XutilsDbUpdateHelper.createTable(dbutils, CourseBean.class);
				 XutilsDbUpdateHelper.createTable(dbutils, ScormStudy.class);
				 XutilsDbUpdateHelper.createTable(dbutils, DownloadInfo.class);
			 }
		 }).configAllowTransaction(true);
		 LogUtils.e("初始化数据库 ok "+dbUtils.getDaoConfig().getDbDir());
		 
		 // Writes every table name in sqlite_master to the log as a check that the tables exist;
		 // the cursor is closed after the loop.
		 Cursor cursor=dbUtils.getDatabase().rawQuery("SELECT name FROM sqlite_master WHERE type='table'", null);
		 while(cursor.moveToNext()) {
			 LogUtils.e(cursor.getString(cursor.getColumnIndex("name")));
		 }
		 cursor.close();
	 }
	 /**
	  * The outer null check skips the lock once the instance exists. Any Throwable from the
	  * constructor is logged and null is returned, and the next call tries again.
	  */
	 public static DatabaseManage getInstance() {
		 if (instance == null) {
			 synchronized (DatabaseManage.class) {
				 if (instance == null){
						 try {
							instance = new DatabaseManage();
						} catch (Throwable e) {
							e.printStackTrace();
							LogUtils.e("初始化数据库失败！");
						}
				 }
			 }
		 }
		 return instance;
	 }
	 //回收db相关资源
	 public synchronized static void recycler() {
		 // Clears the helper's table map for this DbUtils before closing it, then drops the
		 // instance so getInstance builds a new one. This static synchronized method takes the
		 // same class lock as getInstance.
		 if(instance!=null) {
			 if(instance.dbUtils!=null) {
				 XutilsDbUpdateHelper.removeAllTabMap(instance.dbUtils);
				 instance.dbUtils.close();
				 instance.dbUtils=null;
			 }
			 instance = null;
		 }
	 }
	 /**
	 * 获取课程学习进度
	 * @param course_id
	 * @return 课程学习进度
	 */
	public double getCourseProgress(int course_id) {
		// Returns 0 for an unknown course and 100 when its status is 1. Otherwise it adds the
		// recorded study time, as a share of the course's learning time, to the stored progress.
		double progress=0;
		CourseBean course = getCourse(course_id);
		if(course == null){
			return progress;
		}
		if(course.status == 1){
			return 100;
		}
		progress = course.progress;
		List<ScormStudy> scos = getCourseToScorm(course_id);
		try {
			if(scos!=null){
				//用来统计课程的学习时间
				int total = 0;
				for (ScormStudy sco : scos) {
					total += sco.session_time;
				}
				// Treats session_time as seconds and learning_time as hours. For example,
				// learning_time 2 with sessions totalling 3600 adds 3600/7200*100 = 50. A
				// learning_time of 0 makes this term infinite or NaN, new BigDecimal then throws,
				// and the catch returns 0.
				progress += total/(course.learning_time*60.0*60.0)*100.0;//当前课程学习进度
			}
			// Truncates to one decimal place rather than rounding: a stored value just under 57.86
			// becomes 57.8. The result is then capped at 100.
			progress =new BigDecimal(progress).setScale(1, BigDecimal.ROUND_DOWN).doubleValue();
			if(progress >100){
				progress = 100;
			}
		} catch (Throwable e) {
			e.printStackTrace();
			progress = 0;
		}
		return progress;
	}
	/**
	 * 删除所有课程信息或班级信息
	 * @param isDeleteClass boolean
	 */
	public void deleteAllCourseOrClass(boolean isDeleteClass) {
		// With true, every course row whose class_id is above 0 is deleted; with false, only rows
		// with class_id 0. Rows with a negative class_id stay in both cases.
		try {
			String operator="=";
			if(isDeleteClass) {
				operator=">";
			}
			dbUtils.delete(CourseBean.class,WhereBuilder.b("class_id", operator, 0));
		} catch (DbException e) {
			e.printStackTrace();
		}
	}
	/**
	 * 根据课程ID查询已选课程
	 * @param course_id
	 * @return 具体课程信息
	 */
	public CourseBean getCourse(int course_id) {
		try {
			// Matches only rows with is_elective 1. If several classes share the course_id, the
			// first match is returned; null means no match or a database error.
			return dbUtils.findFirst(CourseBean.class,WhereBuilder.b("course_id", "=", course_id).and("is_elective", "=", 1));
		} catch (DbException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * 根据课程ID、class_id和assign_id查询
	 * @param course_id
	 * @param class_id
	 * @param assign_id
	 * @return 具体课程信息
	 */
	public CourseBean getCourseAssign(int course_id,int class_id, int assign_id) {
		try {
			return dbUtils.findFirst(CourseBean.class,WhereBuilder.b("course_id", "=", course_id).and("class_id", "=", class_id).and("assign_id", "=", assign_id));
		} catch (DbException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Looks up by course_no with no elective filter; returns null when no row matches or on error.
	 */
	public CourseBean getCourseNo(String course_no) {
		try {
			return dbUtils.findFirst(CourseBean.class,WhereBuilder.b("course_no", "=", course_no));
		} catch (DbException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 类说明  删除以前课程信息插入新的
	 * @param courseBean
	 */
	public void saveCourse(CourseBean courseBean) {
		// Removes the row with this course_id, class_id and assign_id before saving the new one;
		// the course's rows of other classes or assignments stay.
		try {
			dbUtils.delete(CourseBean.class,WhereBuilder.b("course_id", "=", courseBean.course_id).and("class_id", "=", courseBean.class_id).and("assign_id", "=", courseBean.assign_id));
		} catch (DbException e) {
			e.printStackTrace();
		}
		addNewCourse(courseBean);
	}
	
	/**
	 * 逐个保存课程信息
	 * @param courseBeans
	 */
	public void saveCourseAll(List<CourseBean> courseBeans) {
		// Each course is replaced on its own. saveCourse catches its errors, so a failure is
		// printed and the loop moves on to the next course.
		for (CourseBean courseBean : courseBeans) {
			saveCourse(courseBean);
		}
	}
	
	/**
	 * Replaces the whole course table: every row is deleted first, then each given course is
	 * saved, so any course not in the list is gone.
	 */
	public void uploadCourseAll(List<CourseBean> courseBeans) {
		
		try {
			dbUtils.deleteAll(CourseBean.class);
		} catch (DbException e) {
			e.printStackTrace();
		}
		for (CourseBean courseBean : courseBeans) {
			saveCourse(courseBean);
		}
	}

	/**
	 * 添加新的课程信息
	 * @param courseBean
	 */
	public void addNewCourse(CourseBean courseBean) {
		try {
			dbUtils.save(courseBean);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 根据课程ID更新课程进度
	 * @param course_id
	 * @param progress
	 */
	public void updateCourseProgress(int course_id,double progress) {
		// Plain SQL on the user_course table. It sets status to 1 when progress is at least 100
		// (99.9 gives 0) for every row of the course_id, whatever its class. Errors are not caught
		// here.
		String sql="update user_course set progress=?,status=? where course_id=?";
		dbUtils.getDatabase().execSQL(sql, new Object[]{progress,progress>=100?1:0,course_id});
	}
	
	/**
	 * 根据课程ID删除课程
	 * @param course_id
	 */
	public void deleteCourse(int course_id) {
		try {
			// Deletes every row of this course_id, whatever its class or assignment; the SCORM
			// study rows are removed only by deleteCourseScormStudy.
			dbUtils.delete(CourseBean.class,WhereBuilder.b("course_id", "=", course_id));
		} catch (DbException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 查询所有有学习时长的SCO表信息
	 * @return
	 */
	public List<ScormStudy> getCourseAllScorm() {
		List<ScormStudy> studies=null;
		try {
			 // Skips records with no session time and returns null on any Throwable.
			 studies = dbUtils.findAll(ScormStudy.class,WhereBuilder.b("session_time", ">", 0));
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return studies;
	}
	
	/**
	 * 根据课程ID查询SCO学习记录
	 * @param course_id
	 * @return SCO学习记录
	 */
	public List<ScormStudy> getCourseToScorm(int course_id) {
		List<ScormStudy> studies=null;
		try {
			 // Returns null on error; getCourseProgress reads that as no study time.
			 studies = dbUtils.findAll(ScormStudy.class,WhereBuilder.b("course_id", "=", course_id));
		} catch (DbException e) {
			e.printStackTrace();
		}
		return studies;
	}
	
	/**
	 * 初始化SCO表学习时间
	 * @param course_id
	 */
	public void initScormStudyTime(int course_id) {
		// Zeroes the counted time of every SCO in the course, so getCourseProgress then uses the
		// stored progress alone.
		String sql="update scorm_study set learn_times=0, session_time=0 where course_id=? ";
		dbUtils.getDatabase().execSQL(sql, new Object[]{course_id});
	}
	
	/**
	 * 获取课程最后学习的章节信息
	 * 
	 */
	public ScormStudy getLastStudyScorm(int course_id) {
		try {
			// Passing true to orderBy sorts last_learn_time in descending order, so findFirst
			// gives the course's most recent study record.
			ScormStudy scormStudy=dbUtils.findFirst(Selector.from(ScormStudy.class).where("course_id", "=", course_id).orderBy("last_learn_time",true));
			if(scormStudy!=null)
				return scormStudy;
		} catch (DbException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 获取最后学习的课程
	 * 
	 * @return 课程 CourseBean
	 */
	public CourseBean getLastStudyCourse() {
		try {
			// Takes the most recent study record of any course. It returns that course only if
			// getCourse finds it with is_elective 1. The record's last_learn_time is copied into
			// the returned object only, not into the table.
			ScormStudy scormStudy=dbUtils.findFirst(Selector.from(ScormStudy.class).orderBy("last_learn_time",true));
			if(scormStudy!=null) {
				CourseBean courseBean = getCourse(scormStudy.course_id);
				if(courseBean != null) {
					courseBean.last_study_time = scormStudy.last_learn_time;
					return courseBean;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return null;
	}
	/**
	 * 更新SCO表
	 * @param scorm
	 */
	public void saveScormStudy(ScormStudy scorm) {
		try {
			// Deleting and then saving keeps one row per sco_id and course_id. Both calls share
			// one try block, so a failed delete also skips the save.
			dbUtils.delete(ScormStudy.class,WhereBuilder.b("sco_id", "=", scorm.sco_id).and("course_id", "=", scorm.course_id)); 
			dbUtils.save(scorm);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 删除课程的SCORM学习记录
	 * @param course_id
	 */
	public void deleteCourseScormStudy(int course_id) {
		try {
			dbUtils.delete(ScormStudy.class,WhereBuilder.b("course_id", "=", course_id)); 
		} catch (DbException e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * 更新SCO表
	 * @param course_id
	 * @param listSync
	 */
	public void saveCourseScormStudy(int course_id,List<ScormStudy> listSync) {
		 // Merges the given records into the stored ones. An existing row keeps its own
		 // session_time and learn_times but takes the given last learn time, location and status.
		 // A new row is stored with both times zeroed and with the given course_id.
		 for (ScormStudy scorm : listSync) {
			 //判断是否存在
			 ScormStudy stored=getScormStudy(scorm.sco_id,course_id);
			 scorm.session_time=0;
			 scorm.learn_times=0;
			 if(stored!=null) {
				 stored.last_learn_time=scorm.last_learn_time;
				 stored.lesson_location=scorm.lesson_location;
				 stored.scorm_status=scorm.scorm_status;
			 }else {
				 //不存在则把当前的记录加入数据库
				 scorm.course_id=course_id;
				 stored=scorm;
			 }
			 //更新
			 saveScormStudy(stored);
		}
	}
	
	/**
	 * 根据sco_id和course_id查询scorm具体表内信息
	 * @param sco_id
	 * @param course_id
	 * @return ScormStudy
	 */
	public ScormStudy getScormStudy(String sco_id,int course_id) {
			try {
				return dbUtils.findFirst(ScormStudy.class,WhereBuilder.b("sco_id", "=", sco_id).and("course_id", "=", course_id));
			} catch (DbException e) {
				e.printStackTrace();
			}
			return null;
	}
	/**
	 * Lists one target's entries in ascending targ_id_deputy order. On error it returns the empty
	 * list created first. Unlike the other queries, this method is synchronized on the instance.
	 */
	public synchronized List<DownloadInfo> getDownloadInfo(String targ_id) {
		List<DownloadInfo> downloadInfos=new ArrayList<DownloadInfo>();;
		try {
			downloadInfos=dbUtils.findAll(Selector.from(DownloadInfo.class).where("targ_id", "=", targ_id).orderBy("targ_id_deputy", false));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return downloadInfos;
	}
	
	/** 
	 * @param targ_id
	 * @param status
	 * @return
	 */
	public int setDownloadStatus(String targ_id,int status) {
		try {
			// Changes the status of every entry of the target not already at 5, so finished files
			// stay finished. The status number is joined into the SQL text, while targ_id is bound
			// as a parameter. The method returns the row count of the cursor the statement gives
			// back, or -1 on error.
			Cursor cursor =dbUtils.execQuery(new SqlInfo("update download_info SET status="+status+" WHERE targ_id=? and status<>5", targ_id));
			int count = cursor.getCount();
			cursor.close();
			return count;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return -1;
	}
	
	/**
	 * 根据course_id查询多个对应课程
	 * @param course_id
	 * @return 多个对应课程信息
	 */
	public List<CourseBean> getCourseList(int course_id) {
		try {
			// Unlike getCourse, returns every row of the course_id, elective or not; returns null
			// on error.
			return dbUtils.findAll(CourseBean.class,WhereBuilder.b("course_id", "=", course_id));
		} catch (DbException e) {
			e.printStackTrace();
		}
		return null;
	}
	/**
	 * 根据完成情况取出目录
	 * @param isFinish
	 * @return
	 */
	public LinkedHashMap<String, ArrayList<DownloadInfo>> getDownloadFinish(boolean isFinish){
		// Builds an insertion-ordered map from group_id to targets. A GROUP BY finds each targ_id
		// with an entry that passes the status filter, in ascending order. For each one, the entry
		// with the highest targ_id_deputy stands for the whole target. When isFinish is true, that
		// entry must itself have status 5. An error partway through returns the groups gathered so
		// far.
		LinkedHashMap<String, ArrayList<DownloadInfo>> downloadInfos=new LinkedHashMap<String, ArrayList<DownloadInfo>>();
		try {
            DbModelSelector modelSelector = Selector.from(DownloadInfo.class).where(WhereBuilder.b("status", isFinish?"=":"<>", 5)).groupBy("targ_id").orderBy("targ_id",false);
			List<DbModel> modelList=dbUtils.findDbModelAll(modelSelector);
					for (DbModel dbModel : modelList) {
						String targId=dbModel.getString("targ_id");
						DownloadInfo download_info=dbUtils.findFirst(Selector.from(DownloadInfo.class).where("targ_id", "=", targId).orderBy("targ_id_deputy", true));
						if(isFinish&&download_info.status!=5)continue;
						 ArrayList<DownloadInfo> list=downloadInfos.get(download_info.group_id);
						 if(list==null) {
							 list=new ArrayList<DownloadInfo>();
							 downloadInfos.put(download_info.group_id, list);
						 }
						 list.add(download_info);
					}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return downloadInfos;
	
	}
	
	public int getGroupIdToDownloadFinishCount(String group_id) {
		int count=0;
		try {
            // Counts the group's targets that have a finished entry and whose highest
            // targ_id_deputy entry also has status 5. Any error resets the count to 0.
            DbModelSelector modelSelector = Selector.from(DownloadInfo.class).where(WhereBuilder.b("status", "=", 5)).and("group_id","=",group_id).groupBy("targ_id").orderBy("targ_id",false);
			List<DbModel> modelList=dbUtils.findDbModelAll(modelSelector);
					for (DbModel dbModel : modelList) {
						String targId=dbModel.getString("targ_id");
						DownloadInfo download_info=dbUtils.findFirst(Selector.from(DownloadInfo.class).where("targ_id", "=", targId).orderBy("targ_id_deputy", true));
						if(download_info.status==5) {
							count++;
						 }
					}
		} catch (Exception e) {
			e.printStackTrace();
			count=0;
		}
		return count;
	
	}
	
	/**
	 * 取出分组内正在下载的目录
	 * @param group_id
	 * @return
	 */
	public List<List<DownloadInfo>> getGroupDownloading(String group_id){
		List<List<DownloadInfo>> downloadInfos=new ArrayList<List<DownloadInfo>>();
		
		try {
            // Treats status 1, 2 or 4 as in progress. Each matching target in the group adds one
            // list of all its entries, sorted by targ_id_deputy in ascending order.
            DbModelSelector modelSelector = Selector.from(DownloadInfo.class).where(WhereBuilder.b("group_id", "=", group_id)).and(WhereBuilder.b("status", "=", 2).or("status", "=",1).or("status", "=",4)).groupBy("targ_id").orderBy("targ_id",false);
			List<DbModel> modelList=dbUtils.findDbModelAll(modelSelector);
					for (DbModel dbModel : modelList) {
						String targId=dbModel.getString("targ_id");
						List<DownloadInfo> list=dbUtils.findAll(Selector.from(DownloadInfo.class).where("targ_id", "=", targId).orderBy("targ_id_deputy", false));
						 downloadInfos.add(list);
					}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return downloadInfos;
	
	}
	
	public List<List<DownloadInfo>> getDownloading(){
		List<List<DownloadInfo>> downloadInfos=new ArrayList<List<DownloadInfo>>();
		
		try {
            // Makes the same selection as getGroupDownloading, but without the group filter.
            DbModelSelector modelSelector = Selector.from(DownloadInfo.class).where(WhereBuilder.b("status", "=", "2").or("status", "=","1").or("status", "=","4")).groupBy("targ_id").orderBy("targ_id",false);
			List<DbModel> modelList=dbUtils.findDbModelAll(modelSelector);
					for (DbModel dbModel : modelList) {
						String targId=dbModel.getString("targ_id");
						List<DownloadInfo> list=dbUtils.findAll(Selector.from(DownloadInfo.class).where("targ_id", "=", targId).orderBy("targ_id_deputy", false));
						 downloadInfos.add(list);
					}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return downloadInfos;
	
	}
	
	public void deleteDownloadScorm(String targ) {
		try {
			dbUtils.delete(DownloadInfo.class,WhereBuilder.b("targ_id", "=", targ)); 
		} catch (DbException e) {
			e.printStackTrace();
		}
	}
	
	public void deleteDownloadScormGroup(String group_id) {
		try {
			// Deletes every download entry of the group, whatever the target.
			dbUtils.delete(DownloadInfo.class,WhereBuilder.b("group_id", "=", group_id)); 
		} catch (DbException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 下载一套完成返回true
	 * @param targ_id
	 * @return
	 */
	public boolean isDownloadFinish(String targ_id) {
		
		  try {
			// Returns true only when the target has at least one entry and every entry has status
			// 5; no entries or an error give false.
			List<DownloadInfo> list=dbUtils.findAll(DownloadInfo.class, WhereBuilder.b("targ_id", "=", targ_id));
			if(list==null||list.size()<=0) {
				return false;
			}
			for (DownloadInfo downloadInfo : list) {
				if(downloadInfo.getStatus()!=5) {
					return false;
				}
			}
			return true;
		} catch (DbException e) {
			e.printStackTrace();
		}
		return false;
	}
	
	public void saveOrUpdateDownloadInfo(DownloadInfo info) {
		try {
			// Keeps one row per targ_id and file_path by deleting the old row before saving. A
			// failed delete also skips the save.
			dbUtils.delete(DownloadInfo.class,WhereBuilder.b("targ_id", "=", info.targ_id).and("file_path", "=", info.file_path)); 
			dbUtils.save(info); 
		} catch (DbException e) {
			e.printStackTrace();
		}
	}
	/**
	 * 判断是否存在课程
	 * @param courseBean
	 * @return
	 */
	public boolean isCourseCheck(CourseBean courseBean){
		boolean exists = false;
		try {
			   // Matches any row with this course_id, elective or not, unlike getCourse; an error
			   // leaves the result false.
			   CourseBean course = dbUtils.findFirst(CourseBean.class,WhereBuilder.b("course_id","=",courseBean.course_id));
			   if (course != null){
				   exists = true;
			   }
		} catch (DbException e) {
			e.printStackTrace();
		}
		return exists;
	}
}
