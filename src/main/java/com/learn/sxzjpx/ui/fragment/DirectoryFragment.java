/*
 * Shows a course's chapter tree together with a header that reports disk use and offers a
 * download-all or pause-all button. Course data and the course-check flag arrive through sticky
 * event handlers. If the data has not been stored when initViewData checks for it, the fragment
 * shows its empty state. Otherwise initViewData builds the adapter, inflates the header, wires the
 * button and expands every group. showDownloadChange then sets the button's label, tag and
 * visibility and the size text, once on load and again on each download-change event; the button's
 * tag carries the mode to the click handler, with 1 meaning start all and 2 meaning pause all.
 */
package com.learn.sxzjpx.ui.fragment;

import android.annotation.SuppressLint;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import butterknife.BindView;

import com.jakewharton.rxbinding2.view.RxView;
import com.learn.sxzjpx.MyApplication;
import com.learn.sxzjpx.R;
import com.learn.sxzjpx.adapter.CourseDirectoryAdapter;
import com.learn.sxzjpx.adapter.CourseDirectoryAdapterHolder;
import com.learn.sxzjpx.bean.CourseBean;
import com.learn.sxzjpx.bean.ScormBean;
import com.learn.sxzjpx.component.IEventBus;
import com.learn.sxzjpx.db.DatabaseManage;
import com.learn.sxzjpx.download.DownloadInfoBuild;
import com.learn.sxzjpx.download.DownloadTask;
import com.learn.sxzjpx.download.DownloadViewRefresh;
import com.learn.sxzjpx.utils.Evs;
import com.learn.sxzjpx.utils.ManageFile;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;
import io.reactivex.schedulers.Schedulers;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.Subscribe;

/**
 * Takes all its input from the sticky event handlers below rather than from fragment arguments.
 */
@SuppressLint("ValidFragment")
public class DirectoryFragment extends BaseFragment {
    @BindView(R.id.ex_list)
    ExpandableListView exList;

    /**
     * Both live in the inflated header rather than in the fragment layout, so they stay null until
     * initViewData finds them.
     */
    TextView tvShowDownloadSize, tvDownloadAll;

    private CourseDirectoryAdapter exBaseAdapter;
    private IEventBus.EvsCourseData courseDetailBean;
    /**
     * The last course-check event is kept because it can arrive before the header exists, and
     * initViewData replays it.
     */
    private IEventBus.EvsIsCourseCheck isCourseCheck;
    private View downloadHeadView;

    @Override
    public int getLayoutId() {
        return R.layout.two_fragment_layout;
    }

    @Override
    public void initViewData() {
        Evs.reg(this);
        if (courseDetailBean != null) {
            exBaseAdapter = new CourseDirectoryAdapter(courseDetailBean.courseBean, courseDetailBean.scormBean);
            exList.setAdapter(exBaseAdapter);

            // Inflated with no parent; it reaches the list only through addHeaderView in
            // onEvsIsCourseCheck.
            downloadHeadView = mInflater.inflate(R.layout.two_list_head, null);
            tvShowDownloadSize = downloadHeadView.findViewById(R.id.tv_show_download_size);
            tvDownloadAll = downloadHeadView.findViewById(R.id.tv_download_all);
            // throttleFirst lets the first tap through and drops further taps within one second,
            // so a double tap cannot start everything and then pause it straight away.
            RxView.clicks(tvDownloadAll)
                    .throttleFirst(1000, TimeUnit.MILLISECONDS)
                    .subscribe(new Consumer<Object>() {
                        @Override
                        public void accept(Object o) throws Exception {
                            int type;
                            // A null tag means showDownloadChange has not set it yet; type 0 then
                            // takes the pause branch of downloadOrPauseAll, as tag 2 does, and
                            // only tag 1 starts downloads.
                            if (tvDownloadAll.getTag() == null) {
                                type = 0;
                            } else {
                                type = (int) tvDownloadAll.getTag();
                            }

                            int groupCount = exBaseAdapter.getGroupCount();
                            for (int i = 0; i < groupCount; i++) {
                                ScormBean group = (ScormBean) exBaseAdapter.getGroup(i);
                                // A group with no children is handled as a downloadable item
                                // itself; otherwise only its children are. For example, group A
                                // with no children and group B with children B1 and B2 give three
                                // calls: A, B1 and B2.
                                if (group.childList == null || group.childList.size() < 1) {
                                    downloadOrPauseAll(group, type);
                                } else {
                                    for (ScormBean child : group.childList) {
                                        downloadOrPauseAll(child, type);
                                    }
                                }
                            }
                        }
                    });
            // Replays the stored flag now that downloadHeadView exists, because any earlier
            // delivery skipped the header while it was null.
            onEvsIsCourseCheck(isCourseCheck);

            exList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
                @Override
                public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                    //禁止二级不能收起
                    return true;
                }
            });
            // Every group is expanded once here, and because group clicks are consumed above, they
            // stay expanded.
            for (int i = 0; i < exBaseAdapter.getGroupCount(); i++) {
                exList.expandGroup(i);
            }

            // Called directly with a null event to set the button's first tag, text and visibility
            // and the size text.
            showDownloadChange(null);
        } else {
            showNoData();
        }
    }

    @Override
    public void callDestroy() {
        Evs.unAllClassEvent(CourseDirectoryAdapterHolder.class, DownloadViewRefresh.class);
        super.callDestroy();
    }

    void downloadOrPauseAll(ScormBean mainScorm, int type) {
        // A new DownloadViewRefresh is built for each item from the course and that item, and is
        // used only for the single request below.
        DownloadViewRefresh downloadViewRefresh = new DownloadViewRefresh(new DownloadInfoBuild(courseDetailBean.courseBean, mainScorm));
        Evs.unreg(downloadViewRefresh);

        if (type == 1) {
            downloadViewRefresh.requestStartDownload();
        } else {
            downloadViewRefresh.requestPauseDownload();
        }
    }

    /**
     * synchronized keeps calls from the bus and from initViewData from overlapping, but each call
     * only schedules two independent chains whose results land on the main thread later.
     */
    @Subscribe
    public synchronized void showDownloadChange(IEventBus.EvsCourseDownloadChange refresh) {
        // Without course data the fragment shows no data and has nothing to refresh.
        if (courseDetailBean == null) return;
        // The just value is ignored: the task lookup reads course_no from the field on an io
        // thread, and the result is applied on the main thread.
        Observable.just(courseDetailBean.courseBean)
                .map(new Function<CourseBean, List<DownloadTask>>() {
                    @Override
                    public List<DownloadTask> apply(CourseBean courseBean) throws Exception {
                        return MyApplication.getDownloadServiceBinder().findCourseTask(courseDetailBean.courseBean.course_no);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<List<DownloadTask>>() {
            @Override
            public void accept(List<DownloadTask> lists) throws Exception {
                // Any existing task for this course turns the button into pause-all (tag 2), and
                // none turns it into download-all (tag 1); the click handler reads this tag as its
                // type.
                if (lists.size() > 0) {
                    tvDownloadAll.setTag(2);
                    tvDownloadAll.setText("全部暂停");
                } else {
                    tvDownloadAll.setTag(1);
                    tvDownloadAll.setText("全部下载");
                }

                // The button hides only when every counted item has finished downloading. The
                // non-zero check keeps it visible when downloadableCount is 0, since zero finished would
                // otherwise match.
                if (exBaseAdapter.downloadableCount != 0 && exBaseAdapter.downloadableCount == DatabaseManage.getInstance().getGroupIdToDownloadFinishCount(courseDetailBean.courseBean.course_no)) {
                    tvDownloadAll.setVisibility(View.GONE);//隐藏
                } else {
                    tvDownloadAll.setVisibility(View.VISIBLE);
                }
            }
        });

        // The filter ends the chain when the header's size text was never created, so no disk scan
        // runs.
        Observable.just(tvShowDownloadSize != null)
                .filter(new Predicate<Boolean>() {
                    @Override
                    public boolean test(Boolean aBoolean) throws Exception {
                        return aBoolean;
                    }
                })
                .map(new Function<Boolean, long[]>() {
                    @Override
                    public long[] apply(Boolean aBoolean) throws Exception {
                        // Index 0 is the size of this course's download directory and index 1 is
                        // the free external storage; both are formatted with fileFormatSize below.
                        return new long[]{
                                ManageFile.getFileSize(MyApplication.getDownloadCourseFileDir(courseDetailBean.courseBean.course_no)),
                                ManageFile.getAvailableExternalMemorySize()};
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<long[]>() {
            @Override
            public void accept(long[] longs) throws Exception {
                tvShowDownloadSize.setText("本课程已下载" + ManageFile.fileFormatSize(longs[0])
                        + ",可用空间" + ManageFile.fileFormatSize(longs[1]));
            }
        });
    }

    @Subscribe(sticky = true)
    public void onEvsCourseDetailData(IEventBus.EvsCourseData data) {
        // Only stores the data, which initViewData and every refresh read later; a later event
        // changes what they see without rebuilding the adapter.
        courseDetailBean = data;
    }

    @Subscribe(sticky = true)
    public void onEvsIsCourseCheck(IEventBus.EvsIsCourseCheck evs) {
        isCourseCheck = evs;
        // Before the header exists, or with no flag, only the stored value changes. Otherwise true
        // adds the header and false removes it.
        if (downloadHeadView != null && isCourseCheck != null) {
            if (isCourseCheck.object) {
                exList.addHeaderView(downloadHeadView);
            } else {
                exList.removeHeaderView(downloadHeadView);
            }
        }
    }
}
