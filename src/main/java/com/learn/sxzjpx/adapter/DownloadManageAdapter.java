/*
 * Feeds the download-manage expandable list: each group is a downloaded course and each child one
 * of its scorm items, shown with a download status control and an optional check mark.
 * getChildView rebinds a cached ViewHolder and installs fresh click handlers on every call; the
 * handlers follow the activity's edit flag and current tab, toggling a position in checkBeanSet
 * while editing, forwarding status taps to the row's DownloadViewRefresh on the downloading tab,
 * and otherwise opening the player. Opening the player re-reads the course manifest, locates the
 * tapped item with findScormbean and posts course data and position as a sticky event before
 * starting CoursePlayerActivity.
 */
package com.learn.sxzjpx.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.chad.library.adapter.base.BaseViewHolder;
import com.learn.sxzjpx.MyApplication;
import com.learn.sxzjpx.R;
import com.learn.sxzjpx.RequestParamsFactory;
import com.learn.sxzjpx.bean.CourseBean;
import com.learn.sxzjpx.bean.DownloadCheckBean;
import com.learn.sxzjpx.bean.ScormBean;
import com.learn.sxzjpx.component.IEventBus;
import com.learn.sxzjpx.download.DownloadInfo;
import com.learn.sxzjpx.download.DownloadInfoBuild;
import com.learn.sxzjpx.download.DownloadViewRefresh;
import com.learn.sxzjpx.ui.activity.CoursePlayerActivity;
import com.learn.sxzjpx.ui.activity.DownloadManageActivity;
import com.learn.sxzjpx.utils.Evs;
import com.learn.sxzjpx.utils.ParseUtil;
import com.learn.sxzjpx.view.RoundProgressBar;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.greenrobot.eventbus.Subscribe;

/**
 * 下载管理 正在下载,已下载 ExpandableListView
 */

public class DownloadManageAdapter extends BaseExpandableListAdapter {

    /**
     * Positions checked in edit mode, keyed by group and child position rather than by item;
     * lookups build a new DownloadCheckBean, so a match relies on that class comparing equal by
     * its two positions.
     */
    public Set<DownloadCheckBean> checkBeanSet = new HashSet<>();
    private DownloadManageActivity activity;
    /**
     * Group i is list.get(i) and its children are that course's scormBeanList, as the count and
     * getter methods below read them.
     */
    public ArrayList<CourseBean> list;//下载课程集合

    public DownloadManageAdapter(DownloadManageActivity activity, ArrayList<CourseBean> list) {
        this.activity = activity;
        this.list = list;
    }

    public void setData(ArrayList<CourseBean> list) {
        // Only swaps the reference; nothing here notifies the list view or clears checkBeanSet.
        this.list = list;
    }

    @Override
    public int getGroupCount() {
        return list.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return list.get(groupPosition).scormBeanList.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return list.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return list.get(groupPosition).scormBeanList.get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are always 0 and hasStableIds is false, so rows are told apart by position only.
        return 0;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return 0;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        Context context = parent.getContext();
        BaseViewHolder baseViewHolder;
        // Inflate once per recycled view and keep the holder in the tag; the background is set
        // only on inflation, which holds because every group row uses the same colour.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_download_manage_group, parent, false);
            baseViewHolder = new BaseViewHolder(convertView);
            convertView.setTag(baseViewHolder);
            convertView.setBackgroundColor(MyApplication.getColorResid(R.color.bg_color));
        } else {
            baseViewHolder = (BaseViewHolder) convertView.getTag();
        }
        baseViewHolder.setText(R.id.tv_name, list.get(groupPosition).course_name);
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

        Context context = parent.getContext();
        final CourseBean courseBean = list.get(groupPosition);
        final ScormBean scormBean = courseBean.scormBeanList.get(childPosition);
        final ViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_download_manage_child, parent, false);
            // The holder's download objects start with this first row's course and item; initData
            // below repoints them on every bind, including reuse of the view.
            viewHolder = new ViewHolder(convertView, this, courseBean, scormBean);
            convertView.setBackgroundColor(MyApplication.getColorResid(R.color.white));
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        viewHolder.initData(courseBean, scormBean, groupPosition, childPosition);

        // In edit mode a checked row shows imgCheck disabled and an unchecked one enabled; the
        // click handler flips the same flag as it changes the set.
        if (activity.isEdit) { //正在编辑状态
            viewHolder.imgCheck.setVisibility(View.VISIBLE);
            if (checkBeanSet.contains(new DownloadCheckBean(groupPosition, childPosition))) {
                viewHolder.imgCheck.setEnabled(false);
            } else {
                viewHolder.imgCheck.setEnabled(true);
            }
        } else {
            viewHolder.imgCheck.setVisibility(View.GONE);
        }

        // New listeners are set on each bind so they capture this call's positions and beans
        // instead of those the recycled view showed before.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (activity.isEdit) { //正在编辑状态
                    DownloadCheckBean downloadCheckBean = new DownloadCheckBean(groupPosition, childPosition);
                    if (checkBeanSet.contains(downloadCheckBean)) {
                        checkBeanSet.remove(downloadCheckBean);
                        viewHolder.imgCheck.setEnabled(true);
                    } else {
                        checkBeanSet.add(downloadCheckBean);
                        viewHolder.imgCheck.setEnabled(false);
                    }
                    // Lets the activity update its select-all state after every toggle.
                    activity.updateSelectAllState();
                } else if (!activity.tabIsDownloading()) { //非正在编辑状态
                    activity.selectedCourseBean(courseBean, new DownloadManageActivity.OnCourseCallBack() {
                        @Override
                        public void onSelected(CourseBean course) {
                            startCoursePage(course, scormBean);//跳转课程
                        }
                    });
                }
            }
        });

        viewHolder.rlDownloadStatus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Status taps reach clickDownload only on the downloading tab and outside edit
                // mode; otherwise they do nothing.
                if (activity.tabIsDownloading() && !activity.isEdit) { //正在下载
                    viewHolder.downloadViewRefresh.clickDownload();
                }
            }
        });

        return convertView;
    }

    /**
     * 跳转课程播放页
     */
    private void startCoursePage(CourseBean courseBean, ScormBean scormBean) {
        try {
            // The manifest is parsed again from the saved file so the player receives the whole
            // directory tree rather than the single item held in this list.
            String filePath = RequestParamsFactory.downloadImsmanifest(courseBean).getSaveFilePath();
            ScormBean manifestRoot = new ParseUtil().parseCourseManifestList(filePath);
            // If the item is not found, findScormbean returns null, indexing it throws, and the
            // catch below ends the call without opening the player.
            int[] scormbeanLocation = findScormbean(manifestRoot.childList, scormBean.identifierref, 0);
            ScormBean groupScorm = manifestRoot.childList.get(scormbeanLocation[0]);
            ScormBean childScorm = null;
            if (groupScorm.childList != null && groupScorm.childList.size() > 0) {
                childScorm = groupScorm.childList.get(scormbeanLocation[1]);
            }
            IEventBus.EvsCoursePlayList evsCoursePlayList = new IEventBus.EvsCoursePlayList();
            evsCoursePlayList.evsCourseData = new IEventBus.EvsCourseData(courseBean, manifestRoot);
            // The found pair, with child -1 for a top-level match, becomes the selected directory
            // entry handed to the player.
            evsCoursePlayList.evsCourseDirItemClick = new IEventBus.EvsCourseDirItemClick(scormbeanLocation[0], scormbeanLocation[1], true);
            // Posted sticky before the activity starts, so it stays available to subscribers that
            // register afterwards.
            Evs.bus.postSticky(evsCoursePlayList);
            Intent intent = new Intent(activity, CoursePlayerActivity.class);
            activity.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 查找点击的课程目录单元
     */
    public int[] findScormbean(List<ScormBean> listBean, String identifierref, int group) {
        // Each top-level entry is compared before its own children and before the next entry, so
        // the first match in that order wins. Example: for [A with children a0, a1; B], searching
        // a1 gives {0, 1} and searching B gives {1, -1}. Every entry's childList must be non-null
        // for the inner loop.
        for (int i = 0; i < listBean.size(); i++) {
            ScormBean scormBean = listBean.get(i);
            if (scormBean.identifierref.equals(identifierref)) {
                //小节点目录结构
                return new int[]{i, -1};
            } else {
                for (int j = 0; j < scormBean.childList.size(); j++) {
                    ScormBean childScorm = scormBean.childList.get(j);
                    if (childScorm.identifierref.equals(identifierref)) {
                        return new int[]{i, j};
                    }
                }
            }
        }
        // No match at either level.
        return null;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    public static class ViewHolder {
        @BindView(R.id.tv_directory_name)
        TextView tvDirectoryName;
        @BindView(R.id.tv_directory_number)
        TextView tvDirectoryNumber;
        @BindView(R.id.tv_download_status)
        TextView tvDownloadStatus;
        @BindView(R.id.tv_download_size)
        TextView tvDownloadSize;
        @BindView(R.id.download_progress)
        RoundProgressBar downloadProgress; //进度条
        @BindView(R.id.img_download_backgroup)
        ImageView imgDownloadBackgroup;
        @BindView(R.id.img_download_status)
        ImageView imgDownloadStatus; //下载状态
        @BindView(R.id.rl_download_status)
        RelativeLayout rlDownloadStatus; //下载状态
        @BindView(R.id.img_check)
        ImageView imgCheck; //选中图片
        private final View mView;
        private final DownloadViewRefresh downloadViewRefresh;
        private final DownloadInfoBuild downloadInfoBuild;
        private final DownloadManageAdapter adapter;

        /**
         * Registers itself with Evs when built, so each inflated child row becomes a subscriber to
         * download-change events.
         */
        ViewHolder(View view, DownloadManageAdapter adapter, CourseBean course, ScormBean scormBean) {
            ButterKnife.bind(this, view);
            this.adapter = adapter;
            mView = view;
            downloadInfoBuild = new DownloadInfoBuild(course, scormBean);
            downloadViewRefresh = new DownloadViewRefresh(downloadInfoBuild);
            downloadViewRefresh.setUI(tvDownloadSize, tvDownloadStatus, imgDownloadStatus, imgDownloadBackgroup, downloadProgress);
            Evs.reg(this);
        }

        void initData(CourseBean course, ScormBean scormBean, int group, int child) {
            // Course and item are set before initDownloadStatus so the restored status belongs to
            // this row.
            downloadInfoBuild.setCourseBean(course);
            downloadInfoBuild.setScormBean(scormBean);
            tvDirectoryName.setText(scormBean.title);
            // The number shown is the first path segment of href without its first three
            // characters; for href "abc12/index.html" that is "12". A first segment shorter than
            // three characters makes substring throw.
            String[] split = scormBean.href.split("/");
            tvDirectoryNumber.setText(split[0].substring(3));
            downloadViewRefresh.initDownloadStatus();
        }

        @Subscribe
        public synchronized void onEvsDownloadStatusChange(IEventBus.EvsCourseDownloadChange refresh) {
            // Only status 5 of this row's own item switches the row to the play icon and hides the
            // progress views. Other statuses and other items leave the row unchanged.
            if (refresh.object != null && ((DownloadInfo) refresh.object).status == 5
                    && ((DownloadInfo) refresh.object).getTarg_id().equals(downloadInfoBuild.getTargId())) {
                tvDownloadStatus.setVisibility(View.GONE);
                imgDownloadBackgroup.setVisibility(View.INVISIBLE);
                downloadProgress.setVisibility(View.GONE);
                imgDownloadStatus.setImageResource(R.drawable.download_play);
            }
        }
    }

    /**
     * Clears the activity reference and passes the holder and refresher classes to
     * Evs.unAllClassEvent; ViewHolder instances registered themselves one by one with Evs.reg. The
     * click handlers dereference activity, so they must not run after this.
     */
    public void recycler() {
        this.activity = null;
        Evs.unAllClassEvent(ViewHolder.class, DownloadViewRefresh.class);
    }

}
