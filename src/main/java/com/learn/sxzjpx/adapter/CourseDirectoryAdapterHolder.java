/*
 * Binds one row of the course directory list, either a top-level unit or a lesson beneath it, and
 * keeps its colours and download controls in step with bus events. The adapter calls updateGroup
 * or updateChild with positions; each reloads dataBean from the adapter, points the holder's
 * DownloadInfoBuild at it and redraws name, number and colour. One DownloadInfoBuild and
 * DownloadViewRefresh pair is made per holder and reused across rebinds, so the refresher follows
 * whatever row the holder currently shows. Clicking a leaf row posts a sticky item-click event;
 * each subscribed holder records the selection in the adapter and recolours itself.
 */
package com.learn.sxzjpx.adapter;

import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.jakewharton.rxbinding2.view.RxView;
import com.learn.sxzjpx.MyApplication;
import com.learn.sxzjpx.R;
import com.learn.sxzjpx.bean.ScormBean;
import com.learn.sxzjpx.bean.ScormStudy;
import com.learn.sxzjpx.component.IEventBus;
import com.learn.sxzjpx.db.DatabaseManage;
import com.learn.sxzjpx.download.DownloadInfoBuild;
import com.learn.sxzjpx.download.DownloadViewRefresh;
import com.learn.sxzjpx.utils.Evs;
import com.learn.sxzjpx.utils.StringUtils;
import com.learn.sxzjpx.view.RoundProgressBar;

import io.reactivex.functions.Consumer;

import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 课程目录适配器ViewHolder
 */

public class CourseDirectoryAdapterHolder implements Cloneable {
    /**
     * Built in the constructor while dataBean is still null; initDownloadBuild supplies the row's
     * bean through setScormBean before any status is read.
     */
    private final DownloadInfoBuild downloadInfoBuild;
    private ScormBean dataBean;
    /**
     * Only childPosition starts at -1, which marks a group row both in refreshClickColor and in
     * the posted click event; groupPosition starts at 0.
     */
    private int groupPosition, childPosition = -1;
    private CourseDirectoryAdapter adapter;
    @BindView(R.id.tv_directory_number)
    TextView tv_directory_number;
    @BindView(R.id.tv_directory_name)
    TextView tv_directory_name;
    @BindView(R.id.img_download_status)
    ImageView img_download_status;
    @BindView(R.id.rl_download_status)
    RelativeLayout rl_download_status;
    @BindView(R.id.tv_download_status)
    TextView tv_download_status;
    @BindView(R.id.img_download_backgroup)
    ImageView img_download_backgroup;
    @BindView(R.id.tv_download_size)
    TextView tv_download_size;
    @BindView(R.id.download_progress)
    RoundProgressBar download_progress;
    @BindView(R.id.rl_left_split)
    RelativeLayout rl_left_split;
    @BindView(R.id.tv_num)
    TextView tv_num;
    public View mView;//条目布局
    DownloadViewRefresh downloadViewRefresh;

    public CourseDirectoryAdapterHolder(View v, CourseDirectoryAdapter courseDirectoryAdapter) {
        this.adapter = courseDirectoryAdapter;
        mView = v;
        ButterKnife.bind(this, mView);
        downloadInfoBuild = new DownloadInfoBuild(adapter.courseBean, dataBean);
        downloadViewRefresh = new DownloadViewRefresh(downloadInfoBuild);
        downloadViewRefresh.setUI(tv_download_size, tv_download_status, img_download_status, img_download_backgroup, download_progress);
        createClickObservable();
        // Registering here, before any update call, means sticky events can reach the holder while
        // dataBean is still null, which refreshClickColor tolerates through its null test.
        Evs.reg(this);
    }

    /**
     * 绑定组视图
     *
     * @param groupPosition
     */
    void updateGroup(int groupPosition) {
        childPosition = -1;
        this.groupPosition = groupPosition;
        dataBean = (ScormBean) adapter.getGroup(groupPosition);
        rl_left_split.setVisibility(View.GONE);
        // A group with children has no download of its own. The refresher is unregistered, the
        // leaf row's play click is dropped and the size and status controls are hidden, so a holder
        // reused from a leaf row shows neither. A leaf group gets them back.
        if (dataBean.childList.size() > 0) {
            Evs.unreg(downloadViewRefresh);
            mView.setOnClickListener(null);
            tv_download_size.setVisibility(View.GONE);
            rl_download_status.setVisibility(View.INVISIBLE);
            setScormTitleColor(Color.BLACK);
        } else {
            Evs.reg(downloadViewRefresh);
            IEventBus.EvsIsCourseCheck check = Evs.bus.getStickyEvent(IEventBus.EvsIsCourseCheck.class);
            // When no check event has been posted yet, the status area is shown.
            rl_download_status.setVisibility(check == null || check.object ? View.VISIBLE : View.GONE);
            initDownloadBuild();
        }
        refreshClickColor();             //刷新点击颜色
        tv_directory_name.setText(dataBean.title);//目录名称
        tv_directory_number.setText(StringUtils.formatNumber(groupPosition + 1));//目录编号
    }

    /**
     * 绑定子视图
     *
     * @param groupPosition
     * @param childPosition
     */
    void updateChild(int groupPosition, int childPosition) {
        this.groupPosition = groupPosition;
        this.childPosition = childPosition;
        dataBean = (ScormBean) adapter.getChild(groupPosition, childPosition);
        initDownloadBuild();                //初始化下载相关信息
        refreshClickColor();             //刷新点击颜色
        tv_directory_name.setText(dataBean.title);//目录名称
        tv_directory_number.setText(StringUtils.formatNumber(childPosition + 1));//目录编号
        mView.setBackgroundResource(R.color.white);
    }

    void refreshClickColor() {
        // Example: with clickGroup 2 and clickChild -1 only the header of group 2 turns blue; its
        // children have childPosition 0 and up, so they fall through to the other branches.
        if (adapter.clickGroup == groupPosition && adapter.clickChild == childPosition) {            //当前点击视图
            int colorBlue = MyApplication.getColorResid(R.color.light_blue);
            setScormTitleColor(colorBlue);
        } else if (childPosition == -1 && (null == dataBean || dataBean.childList.size() > 0)) {            //单位正常文字颜色
            setScormTitleColor(Color.BLACK);
        } else {
            // Leaf rows look up a study record by sco id and course id; both outcomes below set
            // gray_text.
            ScormStudy scorm = DatabaseManage.getInstance().getScormStudy(getScoId(), adapter.courseBean.course_id);
            if (scorm == null) {            //目录学习正常
                setScormTitleColor(MyApplication.getColorResid(R.color.gray_text));
            } else {                           //目录学习完成颜色
                setScormTitleColor(MyApplication.getColorResid(R.color.gray_text));
            }
        }
    }

    void setScormTitleColor(int color) {
        tv_directory_name.setTextColor(color);
        tv_directory_number.setTextColor(color);
    }

    /**
     * 初始化课程下载个相关信息
     */
    void initDownloadBuild() {
        // The listener reads the holder fields at click time, so after a rebind it posts the new
        // row's positions, not the ones it was created with.
        mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {//发送点击的课程目录位置
                Evs.bus.postSticky(new IEventBus.EvsCourseDirItemClick(groupPosition, childPosition, true));
            }
        });
        // The bean must be set before initDownloadStatus so the status shown belongs to this row
        // and not to the row the holder showed before.
        downloadInfoBuild.setScormBean(dataBean);
        downloadViewRefresh.initDownloadStatus();
    }

    public String getScoId() {
        return dataBean.identifierref;
    }

    /**
     * Rxjava 实现按钮防抖处理
     */
    void createClickObservable() {
        // throttleFirst passes the first click and drops further ones for 100 ms, so a quick
        // double tap calls clickDownload once.
        RxView.clicks(rl_download_status).throttleFirst(100, TimeUnit.MILLISECONDS).subscribe(new Consumer<Object>() {
            @Override
            public void accept(Object void_view) throws Exception {
                downloadViewRefresh.clickDownload();
            }
        });
    }

    //刷新点击Item颜色
    @Subscribe(priority = 1, sticky = true, threadMode = ThreadMode.POSTING)
    public void onEvsClickItemChange(IEventBus.EvsCourseDirItemClick info) {
        // Each subscribed holder runs this on the posting thread, writes the same position into
        // the adapter and recolours only its own row; being sticky, it also gets the last click
        // when registered.
        adapter.setClickPosition(info.group, info.child);
        refreshClickColor();
    }

    @Subscribe(sticky = true)
    public void onEvsIsCourseCheck(IEventBus.EvsIsCourseCheck evs) {
        // Shows or hides the status area of a row that is already bound, then redraws the title
        // colour.
        if (evs.object) {
            rl_download_status.setVisibility(View.VISIBLE);
        } else {
            rl_download_status.setVisibility(View.GONE);
        }
        refreshClickColor();
    }
}
