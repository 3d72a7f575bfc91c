/*
 * Builds the per-file download records for one SCORM item of a course, and derives the id, local
 * folder and remote base URL those records share. getDownloadInfos returns the records already
 * stored in the database for the item's target id when there are any. Otherwise it builds new
 * ones, and the file set depends on the course's mobile courseware type. The target id is the
 * course number joined to the item's identifierref with "_", and every file is placed under the
 * course download folder in a subfolder named by that id.
 */
package com.learn.sxzjpx.download;

import com.learn.sxzjpx.MyApplication;
import com.learn.sxzjpx.bean.CourseBean;
import com.learn.sxzjpx.bean.ScormBean;
import com.learn.sxzjpx.db.DatabaseManage;
import com.learn.sxzjpx.utils.SharedPreUtil;

import java.util.ArrayList;
import java.util.List;

public class DownloadInfoBuild {
    private ScormBean scormBean;
    private CourseBean courseBean;

    public DownloadInfoBuild(CourseBean courseBean, ScormBean scormBean) {
        this.courseBean = courseBean;
        this.scormBean = scormBean;
    }

    public List<DownloadInfo> getDownloadInfos() {
        List<DownloadInfo> downloadInfos = new ArrayList<>();
        List<DownloadInfo> downloadInfo = DatabaseManage.getInstance().getDownloadInfo(getTargId());
        // Stored records win; new entries are built only when the lookup gives null or an empty
        // list, and an unmatched courseware type yields an empty list.
        if (downloadInfo == null || downloadInfo.size() <= 0) {
            Integer definition = courseBean.definition;
            String downBaseUrl = getDownloadBaseUrl();
            if (courseBean.courseware_type_mobile == 1) {
                String fileName = "1.mp4";
                // With definition 1 the video file follows the saved quality: limpid 1 gives
                // "1_L.mp4", 3 gives "1_H.mp4", and any other value keeps "1.mp4".
                if (definition==1){
                    Integer limpid = SharedPreUtil.instance().getDownloadLimpid();
                    fileName = getVideoFileName(limpid);
                }
                downloadInfos.add(createDownloadInfo(fileName, downBaseUrl + fileName, 100));
            } else if (courseBean.courseware_type_mobile == 3) {
                // The two weights, 1 for the archive and 99 for the audio, add up to 100 like the
                // single-file cases.
                downloadInfos.add(createDownloadInfo("data.zip", downBaseUrl + "data.zip", 1));
                downloadInfos.add(createDownloadInfo("1.mp3", downBaseUrl + "1.mp3", 99));
            } else if (courseBean.courseware_type_mobile == 2) {
                downloadInfos.add(createDownloadInfo("1.pdf", downBaseUrl + "1.pdf", 100));
            } else if (courseBean.courseware_type_mobile == 5) {
                downloadInfos.add(createDownloadInfo("index.htm", downBaseUrl + "index.htm", 100));
            }
            downloadInfo = downloadInfos;
        }
        return downloadInfo;
    }

    DownloadInfo createDownloadInfo(String fileName, String url, int percentage) {
        String targId = getTargId();
        DownloadInfo info = new DownloadInfo();
        info.setFile_path(getScormDir() + fileName);
        info.setDownload_url(url);
        info.setTarg_id(targId);
        info.group_name = courseBean.course_name;
        info.child_name = scormBean.title;
        info.group_id = getGroupId();
        // Clamps the weight into 0..100, so -5 becomes 0 and 120 becomes 100.
        if (percentage < 0) percentage = 0;
        info.setPercentage(percentage > 100 ? 100 : percentage);
        return info;
    }

    public String getScormDir() {
        // Example: course_no "C1" and identifierref "R2" give "<course dir>/C1_R2/", with a
        // trailing slash so file names can be appended directly.
        return MyApplication.getDownloadCourseFileDir(courseBean.course_no).getAbsolutePath() + "/" + getTargId() + "/";
    }

    public String getTargId() {
        return getGroupId() + "_" + scormBean.identifierref;
    }

    public String getGroupId() {
        return courseBean.course_no;
    }

    public void setScormBean(ScormBean scormBean) {
        this.scormBean = scormBean;
    }

    public void setCourseBean(CourseBean courseBean) {
        this.courseBean = courseBean;
    }

    private String getVideoFileName(int limpid){
        String fileName = "1.mp4";
        switch (limpid){
            case 1:
                fileName = "1_L.mp4";
                break;
            case 3:
                fileName = "1_H.mp4";
                break;
        }
        return fileName;
    }

    private String getDownloadBaseUrl(){
        // Keeps only the first path segment of href: "sco1/index.html" gives base
        // "<courseware_url>/sco1/"; an href without "/" is used whole.
        String scoFolder = scormBean.href.split("/")[0];
        return courseBean.courseware_url + "/" + scoFolder + "/";
    }

    /**
     * 播放路径
     */
    public String getPlayUrl(int limpid){
        // Uses the same quality-to-file mapping as getDownloadInfos, but never consults the
        // database.
        return getDownloadBaseUrl()+getVideoFileName(limpid);
    }
}
