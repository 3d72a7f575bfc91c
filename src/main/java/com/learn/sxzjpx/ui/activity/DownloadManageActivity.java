/*
 * Shows a course's downloaded sections in an expandable list, with one tab for downloads in
 * progress and one for finished downloads. loadData reads the download records for the checked tab
 * from the database, grouped by course key. It parses each course's manifest and matches every
 * download's targ_id to a manifest section, then passes the courses that have matches to the
 * adapter. Edit mode keeps the selection in the adapter's checkBeanSet as group/child index pairs,
 * which the select-all and delete actions use. Outside edit mode the two buttons start or pause
 * every download. maxNumber, set during loadData, is the total that decides whether everything is
 * selected.
 */
package com.learn.sxzjpx.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.learn.sxzjpx.MyApplication;
import com.learn.sxzjpx.R;
import com.learn.sxzjpx.RequestParamsFactory;
import com.learn.sxzjpx.adapter.DownloadManageAdapter;
import com.learn.sxzjpx.bean.CourseBean;
import com.learn.sxzjpx.bean.DownloadCheckBean;
import com.learn.sxzjpx.bean.ScormBean;
import com.learn.sxzjpx.component.IEventBus;
import com.learn.sxzjpx.db.DatabaseManage;
import com.learn.sxzjpx.download.DownloadInfo;
import com.learn.sxzjpx.download.DownloadInfoBuild;
import com.learn.sxzjpx.download.DownloadViewRefresh;
import com.learn.sxzjpx.utils.Evs;
import com.learn.sxzjpx.utils.ManageFile;
import com.learn.sxzjpx.utils.ParseUtil;
import com.learn.sxzjpx.view.CustomDialog;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

import org.greenrobot.eventbus.Subscribe;

public class DownloadManageActivity extends BaseActivity{

    @BindView(R.id.expandList)
    ExpandableListView expandList;
    @BindView(R.id.tv_a)
    TextView tvA;
    @BindView(R.id.tv_b)
    TextView tvB;
    @BindView(R.id.layout_btn)
    LinearLayout layoutBtn;
    @BindView(R.id.radioGroup_tab)
    RadioGroup radioGroupTab;
    @BindView(R.id.radio_downloading)
    RadioButton radioDownloading;
    @BindView(R.id.radio_downloadfinish)
    RadioButton radioDownloadfinish;
    @BindView(R.id.layout_progress)
    RelativeLayout layoutProgress;
    @BindView(R.id.tv_progress)
    TextView tvProgress;
    @BindView(R.id.pb_size)
    ProgressBar pbSize;
    @BindView(R.id.layout_content)
    RelativeLayout layoutContent;

    /**
     * Owns both the displayed course list and checkBeanSet, so indices stored in the selection are
     * only valid against the list it currently holds.
     */
    private DownloadManageAdapter downloadManageAdapter;

    @Override
    public int getLayoutId() {
        return R.layout.activity_download_manage;
    }
    /**
     * While true, the two bottom buttons become select-all and delete, and refreshUi disables the
     * tabs and the list.
     */
    public boolean isEdit;
    /**
     * Recomputed only in updateSelectAllState, which runs during edit mode. The tv_a click reads
     * it to choose between clearing the selection and filling it.
     */
    public boolean isSelectedAll;
    /**
     * Count of sections matched by findScormbean in the last loadData. It is reset to 0 at the
     * start of each load and compared with the selection size.
     */
    private int maxNumber;
    private DatabaseManage dbManage;



    @Override
    public void initViewData() {
        Evs.reg(this);
        tv_right.setVisibility(View.VISIBLE);
        tv_right.setText("编辑");
        iv_left.setVisibility(View.VISIBLE);
        iv_left.setImageResource(R.mipmap.nav_back);
        tv_navigation.setText("下载管理");
        dbManage = DatabaseManage.getInstance();
        // refreshUi runs first so the buttons and storage bar match the new tab. loadData then
        // reads the checked tab to pick finished or unfinished records.
        radioGroupTab.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                refreshUi();
                loadData();
            }
        });

        // Returning true marks the click as handled, so the group does not collapse or expand. A
        // tap only opens the course detail, and only when selectedCourseBean invokes the callback.
        expandList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView expandableListView, View view, int groupPosition, long id) {
                CourseBean courseBean = (CourseBean) downloadManageAdapter.getGroup(groupPosition);
                selectedCourseBean(courseBean, new OnCourseCallBack() {
                            @Override
                            public void onSelected(CourseBean courseBean) {
                                Intent intent = new Intent(DownloadManageActivity.this, DetailActivity.class);
                                intent.putExtra("course", courseBean);
                                startActivity(intent);
                            }
                        });

                return true;
            }
        });

        // The adapter must exist before refreshUi, which ends by notifying it.
        downloadManageAdapter =new DownloadManageAdapter(this,new ArrayList<>());
        expandList.setAdapter(downloadManageAdapter);
        refreshUi();
        loadData();
    }

    /**
     * The adapter is set again after new data and every group is expanded, so all matched sections
     * show without tapping a course.
     */
    public void setData(ArrayList<CourseBean> list){
        downloadManageAdapter.setData(list);
        expandList.setAdapter(downloadManageAdapter);
        for(int i=0; i<downloadManageAdapter.getGroupCount(); i++){
            expandList.expandGroup(i);
        }
    }

    public  interface OnCourseCallBack{
        void onSelected(CourseBean courseBean);
    }

    // Only courses with at most one entry in the database open directly
    public void selectedCourseBean(CourseBean courseBean, OnCourseCallBack onCourseCallBack) {
        // A null or empty list, or one with a single entry, opens the course. Two or more entries
        // do nothing, and a null callback is also ignored.
        List<CourseBean> classlist = dbManage.getCourseList(courseBean.course_id);
        if ((classlist == null || classlist.size() <= 1) && onCourseCallBack != null) {
            onCourseCallBack.onSelected(courseBean);
        }
    }
    /**
     * Searches two levels only: each top-level bean, then its direct children. A match is a
     * targ_id ending in "_" plus identifierref, so "c7_res3" matches "res3" but "c7_res" does not
     * match "res3". The first match wins and adds one to maxNumber. Null means nothing matched.
     */
    public ScormBean findScormbean(List<ScormBean> listBean,String targ_id){
        for (int i = 0; i < listBean.size(); i++) {
            ScormBean bean = listBean.get(i);
            if (targ_id.endsWith("_" + bean.identifierref)) {
                maxNumber ++;
                return bean;
            }
            // Children are checked after their parent's own identifierref and before the next
            // top-level bean. An earlier parent's child therefore wins over a later parent.
            for (int j = 0; j < bean.childList.size(); j++) {
                ScormBean childBean = bean.childList.get(j);
                if (targ_id.endsWith("_" + childBean.identifierref)) {
                    maxNumber ++;
                    return childBean;
                }
            }

        }
        return null;
    }

    private void loadData() {
        // Reset here so the count reflects only the sections listed by this load.
        maxNumber =0;
        final boolean isDownloadFinish = !tabIsDownloading();
        try {
            // The boolean asks for finished records on the finished tab and unfinished ones
            // otherwise. The map preserves key order, which becomes the group order in the list.
            LinkedHashMap<String, ArrayList<DownloadInfo>> keyMap = dbManage.getDownloadFinish(isDownloadFinish);
            final ArrayList<CourseBean> dataList = new ArrayList<>();
            Set<String> set = keyMap.keySet();
            for(Iterator<String> iter = set.iterator(); iter.hasNext();){
                 String key = iter.next();
                CourseBean courseBean = dbManage.getCourseNo(key);
                ArrayList<DownloadInfo> list = keyMap.get(key);
                ScormBean manifestScorm;
                try {
                    // The manifest is read from the file path built for this course. Its top
                    // node's childList holds the sections searched below.
                    manifestScorm = new ParseUtil().parseCourseManifestList(RequestParamsFactory.downloadImsmanifest(courseBean).getSaveFilePath());
                } catch (Exception e) {
                    // A course without its record or manifest is left out; the others are still listed.
                    e.printStackTrace();
                    continue;
                }
                for (DownloadInfo info : list) {
                    // Matched sections are appended in download order. A download with no matching
                    // section adds nothing and does not count toward maxNumber.
                    ScormBean bean = findScormbean(manifestScorm.childList,info.targ_id);
                    if (bean!=null){
                        if (courseBean.scormBeanList==null){
                            courseBean.scormBeanList=new ArrayList<>();
                        }
                        courseBean.scormBeanList.add(bean);
                    }
                }
                // A course none of whose downloads matched has no sections to list.
                if (courseBean.scormBeanList != null) {
                    dataList.add(courseBean);
                }
            }
            // Called even when nothing matched, so an empty result clears the list. An exception
            // before this line leaves the previous list shown.
            setData(dataList);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }




    public boolean tabIsDownloading() {
        return radioGroupTab.getCheckedRadioButtonId() == R.id.radio_downloading;
    }


    @OnClick({R.id.iv_left, R.id.tv_a, R.id.tv_b, R.id.tv_right})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_left:
                finish();
                break;
            case R.id.tv_a:
                if (isEdit) {
                    if (isSelectedAll) {
                        // Select all fills the set with every group/child pair. For example,
                        // groups with 3 and 1 children give 4 pairs, equal to maxNumber when each
                        // child came from a match.
                        downloadManageAdapter.checkBeanSet.clear();
                    } else {
                        for (int i = 0; i < downloadManageAdapter.getGroupCount(); i++) {
                            for (int j = 0; j < downloadManageAdapter.getChildrenCount(i); j++) {
                                downloadManageAdapter.checkBeanSet.add(new DownloadCheckBean(i, j));
                            }
                        }
                    }
                    downloadManageAdapter.notifyDataSetChanged();
                } else {
                    startAll();
                }
                // Runs after either branch so updateSelectAllState relabels tv_a from the new
                // selection size.
                refreshUi();
                break;
            case R.id.tv_b:
                if (isEdit) {
                    // Confirmation is asked only when something is selected. With an empty
                    // selection, both buttons of the prompt just dismiss it.
                    if (downloadManageAdapter.checkBeanSet.size() > 0) {
                        CustomDialog customDialog = new CustomDialog.Builder(this)
                                .setTitle("提示")
                                .setMessage("确定删除已选下载?")
                                .setPositiveButton("确定",
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(
                                                    DialogInterface dialog,
                                                    int which) {
                                                // refreshUi follows the delete so the select-all
                                                // label is recomputed against the maxNumber of the
                                                // reload done inside deleteCheck.
                                                deleteCheck();
                                                refreshUi();
                                                dialog.dismiss();
                                            }
                                        })
                                .setNegativeButton("取消",
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(
                                                    DialogInterface dialog,
                                                    int which) {
                                                dialog.dismiss();
                                            }
                                        }).create();
                        customDialog.setCancelable(false);
                        customDialog.show();

                    } else {
                        CustomDialog customDialog = new CustomDialog.Builder(this)
                                .setTitle("提示")
                                .setMessage("请选择需要删除的课程")
                                .setPositiveButton("确定",
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(
                                                    DialogInterface dialog,
                                                    int which) {
                                                dialog.dismiss();
                                            }
                                        })
                                .setNegativeButton("取消",
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(
                                                    DialogInterface dialog,
                                                    int which) {
                                                dialog.dismiss();
                                            }
                                        }).create();
                        customDialog.setCancelable(false);
                        customDialog.show();
                    }
                } else {
                    // Outside edit mode tv_b pauses every download through the service binder.
                    MyApplication.getDownloadServiceBinder().pauseAll();
                }
                break;
            case R.id.tv_right:
               // Clearing on each toggle keeps a stale selection from carrying into or out of edit
               // mode.
               isEdit = !isEdit;
               downloadManageAdapter.checkBeanSet.clear();
                refreshUi();
                break;
        }
    }

    /**
     * Each selected pair is resolved by index against the adapter's current list, so the list must
     * not change between selecting and deleting. Each download is paused by targ id before its
     * section directory and database record are removed. The set is cleared before reloading so no
     * old indices point into the new list.
     */
    void deleteCheck() {
        DownloadInfoBuild downloadInfoBuild;
        for (DownloadCheckBean bean : downloadManageAdapter.checkBeanSet) {
            CourseBean courseBean = (CourseBean) downloadManageAdapter.getGroup(bean.groupIndex);
            ScormBean scormBean = courseBean.scormBeanList.get(bean.childIndex);
            downloadInfoBuild=new DownloadInfoBuild(courseBean,scormBean);
            MyApplication.getDownloadServiceBinder().pause(downloadInfoBuild.getTargId());
            ManageFile.deleteFile(new File(downloadInfoBuild.getScormDir()));
            dbManage.deleteDownloadScorm(downloadInfoBuild.getTargId());
        }
        downloadManageAdapter.checkBeanSet.clear();
        loadData();
    }
    /**
     * Requests a start for every section of every listed course. Each course in the list came from
     * loadData with a non-null scormBeanList, so the inner loop has a list to walk. Nothing
     * happens while the list is null.
     */
    void startAll(){
        if (downloadManageAdapter.list!=null){
        DownloadInfoBuild downloadInfoBuild;
        for (CourseBean courseBean : downloadManageAdapter.list) {
            for (ScormBean scormBean : courseBean.scormBeanList) {
                downloadInfoBuild=new DownloadInfoBuild(courseBean,scormBean);
                DownloadViewRefresh downloadViewRefresh=new DownloadViewRefresh(downloadInfoBuild);
                downloadViewRefresh.requestStartDownload();
            }
        }
    }
    }
    /**
     * On the downloading tab the storage bar is hidden and the buttons always show. On the
     * finished tab the storage bar shows and the buttons appear only in edit mode. The final
     * notify makes the list redraw for the current mode and selection.
     */
    void refreshUi() {

       if (tabIsDownloading()){
           layoutProgress.setVisibility(View.GONE);
           layoutBtn.setVisibility(View.VISIBLE);
           if (isEdit){
               tv_right.setText("完成");
               setLayoutEnable(false);
               updateSelectAllState();
               tvB.setText("删除");
           }else{
               tv_right.setText("编辑");
               setLayoutEnable(true);
               tvA.setText("全部开始");
               tvB.setText("全部暂停");
           }
       }else{
           layoutProgress.setVisibility(View.VISIBLE);
           if (isEdit){
               tv_right.setText("完成");
               setLayoutEnable(false);
               layoutBtn.setVisibility(View.VISIBLE);
               updateSelectAllState();
               tvB.setText("删除");
           }else{
               tv_right.setText("编辑");
               setLayoutEnable(true);
               layoutBtn.setVisibility(View.GONE);
           }
       }

        downloadManageAdapter.notifyDataSetChanged();
    }
    public void updateSelectAllState() {
        // Always false when no section matched, so an empty list never reads as fully selected.
        // With maxNumber 4 and 4 pairs selected, the label turns to cancel-select-all.
        isSelectedAll = maxNumber==0?false:(downloadManageAdapter.checkBeanSet.size() == maxNumber);
        if (isSelectedAll) {
            tvA.setText("取消全选");
        } else {
            tvA.setText("全选");
        }
    }

    /**
     * Locks tab switching and list clicks while editing, so the selection indices keep pointing at
     * the same rows.
     */
    void setLayoutEnable(boolean isEnable){
        radioDownloading.setEnabled(isEnable);
        radioDownloadfinish.setEnabled(isEnable);
        expandList.setEnabled(isEnable);
    }

    @Override
    public void callDestroy() {
        // Adapter resources are released before the base class finishes destruction.
        downloadManageAdapter.recycler();
        super.callDestroy();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // A null event skips the reload branch but still refreshes the storage figures. The
        // explicit loadData then updates the list on each return to the activity.
        showDownloadChange(null);
        loadData();
    }


    @Subscribe
    public synchronized void showDownloadChange(IEventBus.EvsCourseDownloadChange refresh) {
        // A change reloads the list only on the downloading tab and only when the event's object
        // has status 5. Every other event just refreshes the storage text.
        if (tabIsDownloading() && refresh!=null && refresh.object!=null && refresh.object.status==5){
            loadData();
        }
        // The filter drops the work when the progress view is not bound. Storage sizes are read on
        // the io scheduler and the views are written on the main thread.
        Observable.just(tvProgress!=null)
                .filter(new Predicate<Boolean>() {
                    @Override
                    public boolean test(Boolean aBoolean) throws Exception {
                        return aBoolean;
                    }
                })
                .map(new Function<Boolean, long[]>() {
                         @Override
                         public long[] apply(Boolean aBoolean) throws Exception {
                             return new long[]{ManageFile.getTotalExternalMemorySize(),ManageFile.getAvailableExternalMemorySize()};
                         }
                     })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<long[]>() {
                    @Override
                    public void accept(long[] longs) throws Exception {
                            if (tvProgress!=null){
                                tvProgress.setText("总空间："+ManageFile.fileFormatSize(longs[0])+"/剩余："+ManageFile.fileFormatSize(longs[1]));
                                // Shows the used share of external storage: total 64 and available
                                // 16 give 16*100/64 = 25, so the progress is 75. The int cast
                                // truncates any fraction.
                                pbSize.setProgress(100-(int)(longs[1]*100.0/longs[0]));
                            }
                    }
                });

    }
}
