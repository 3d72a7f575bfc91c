/*
 * Binds the download state of one course item to a set of views, and turns clicks into calls on
 * the download service. getDownloadObs clears the views to status 0 on the subscribing thread. It
 * then loads the item's records on an io thread and merges them into one record whose progress is
 * the sum over all files. Status values choose both the view look and the click action: 0 idle, 1
 * and 2 downloading, 3 paused, 4 waiting, 5 done with delete offered. The object registers on the
 * event bus when built and replaces its record whenever an event for its own target id arrives.
 * setUI must be called before any view is updated.
 */
package com.learn.sxzjpx.download;

import android.content.DialogInterface;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.learn.sxzjpx.MyApplication;
import com.learn.sxzjpx.R;
import com.learn.sxzjpx.component.IEventBus;
import com.learn.sxzjpx.db.DatabaseManage;
import com.learn.sxzjpx.utils.Evs;
import com.learn.sxzjpx.utils.ManageFile;
import com.learn.sxzjpx.view.CustomDialog;
import com.learn.sxzjpx.view.RoundProgressBar;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DownloadViewRefresh {

    /**
     * Last status applied by setUiDownloadStatus; clickDownload acts on this value.
     */
    private int currentDownloadStatus;
    /**
     * Per-file records, loaded from the database in getDownloadObs or built in
     * createNewDownloadInfo; this list is what addDownloadTask receives.
     */
    private List<DownloadInfo> downloadInfoArr;
    private final DownloadInfoBuild downloadInfoBuild;
    /**
     * Merged record: a clone of the last stored file record with summed progress, or the latest
     * bus event record; null when nothing is stored.
     */
    private DownloadInfo downloadInfo;

    ImageView img_download_status,img_download_backgroup;
    RoundProgressBar download_progress;
    TextView tv_download_size,tv_download_status;

    public DownloadViewRefresh(DownloadInfoBuild downloadInfoBuild) {
        // Registration lets onEventRefreshUi receive DownloadInfo events posted on the bus.
        Evs.reg(this);
        this.downloadInfoBuild = downloadInfoBuild;
    }

    public void setUI(TextView tv_download_size, TextView tv_download_status, ImageView img_download_status,ImageView img_download_backgroup,
                      RoundProgressBar download_progress) {
        this.tv_download_size = tv_download_size;
        this.tv_download_status = tv_download_status;
        this.img_download_backgroup = img_download_backgroup;
        this.download_progress = download_progress;
        this.img_download_status = img_download_status;
    }

    public void initDownloadStatus() {
        final Observable<Boolean> observable = getDownloadObs();
        // A false result means no stored record, so nothing further runs and the views keep the
        // status 0 look set in getDownloadObs.
        observable.filter(new Predicate<Boolean>() {
            @Override
            public boolean test(Boolean aBoolean) throws Exception {
                return aBoolean;
            }
        }).observeOn(AndroidSchedulers.mainThread()).map(new Function<Boolean, Boolean>() {
            @Override
            public Boolean apply(Boolean aBoolean) throws Exception {
                if (downloadInfo != null) {
                    setUiDownloadStatus(downloadInfo.getStatus());
                    refreshDownloadUi(downloadInfo.getStatus());
                }
                return aBoolean;
            }
        }).subscribe();
    }

    Observable<Boolean> getDownloadObs() {
        // Observable.just has no subscribeOn, so this reset runs on the thread that subscribes; it
        // touches views, so that needs to be the main thread.
        return Observable.just(0).map(new Function<Integer, Integer>() {
            @Override
            public Integer apply(Integer integer) throws Exception {
                setUiDownloadStatus(0);
                refreshDownloadUi(0);
                return integer;
            }
        }).observeOn(Schedulers.io()).map(new Function<Integer, Boolean>() {
            @Override
            public Boolean apply(Integer integer) throws Exception {
                // Cleared first so that an item with no records ends with null and the observable
                // emits false.
                downloadInfo = null;
                downloadInfoArr = DatabaseManage.getInstance().getDownloadInfo(getTargId());
                int totalPro = 0;
                int size = downloadInfoArr.size();
                DownloadInfo result = null;
                // Progress is summed over every file, e.g. 1 and 60 give 61, while the status
                // taken is that of the last record in the list.
                for (int i = 0; i < size; i++) {
                    DownloadInfo downInfo = downloadInfoArr.get(i);
                    totalPro += downInfo.getProgress();
                    result = downInfo;
                }
                if (result != null) {
                    // Cloning keeps the summed progress from overwriting the list entry that is
                    // later sent to the service.
                    downloadInfo = result.clone();
                    // 汇总所有文件的进度
                    downloadInfo.setProgress(totalPro);
                }
                return downloadInfo != null;
            }
        });
    }

    public void clickDownload() {
        clickUpdateStatus(currentDownloadStatus);
    }

    /**
     * Statuses 0 and 3 start or resume with the whole file list, 1, 2 and 4 pause by target id,
     * and 5 asks before deleting; other values do nothing. It is synchronized on the same monitor
     * as onEventRefreshUi.
     */
    private synchronized void clickUpdateStatus(final int currentDownloadStatus) {
        switch (currentDownloadStatus) {
            case 0:
            case 3:
                // When a record already exists, downloadInfoArr stays as the list loaded from the
                // database, so a resume sends the stored records, not freshly built ones.
                downloadInfo = createNewDownloadInfo();
                getServiceBinder().addDownloadTask(downloadInfoArr);
                break;
            case 1:
            case 2:
            case 4:
                getServiceBinder().pause(getTargId());
                break;
            case 5:
                CustomDialog customDialog = new CustomDialog.Builder(download_progress.getContext())
                        .setTitle("提示")
                        .setMessage("是否确定删除?")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // Files go first, then the database rows; clearing downloadInfo
                                // and rerunning initDownloadStatus returns the views to the idle
                                // look.
                                ManageFile.deleteFile(new File(downloadInfoBuild.getScormDir()));
                                DatabaseManage.getInstance().deleteDownloadScorm(getTargId());
                                downloadInfo = null;
                                initDownloadStatus();
                                dialog.dismiss();
                            }
                        })
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .create();
                // Only the two buttons can close the dialog.
                customDialog.setCancelable(false);
                customDialog.show();
                break;
        }
    }


    /**
     * Returns every view to the idle look, with progress 0 of 100, so each refreshDownloadUi case
     * sets only what differs.
     */
    void initStatus() {
        tv_download_status.setVisibility(View.GONE);
        tv_download_status.setText("");
        tv_download_size.setVisibility(View.GONE);
        download_progress.setVisibility(View.GONE);
        download_progress.setProgress(0);
        download_progress.setMax(100);

        img_download_backgroup.setVisibility(View.VISIBLE);
        img_download_backgroup.clearAnimation();
        img_download_backgroup.setImageResource(R.drawable.downloadstautsdefault);

        img_download_status.setImageResource(R.drawable.download_normal);
    }

    /**
     * Stores the status only; refreshDownloadUi is what changes the views.
     */
    void setUiDownloadStatus(int status) {
        currentDownloadStatus = status;
    }

    /**
     * After drawing it posts a course-change event carrying downloadInfo, which is null at status
     * 0 when no record exists.
     */
    void refreshDownloadUi(int status) {
        // Before setUI this returns at once, so neither the views nor the change event are
        // updated.
        if (tv_download_status == null) return;
        initStatus();
        switch (status) {
            case 5:
                tv_download_status.setVisibility(View.VISIBLE);

                img_download_backgroup.setVisibility(View.GONE);

                tv_download_size.setVisibility(View.VISIBLE);
                // Shows the total size of the folder holding the record's file, which is the
                // item's download folder, so downloadInfo must be set at status 5.
                tv_download_size.setText(ManageFile.fileFormatSize(ManageFile.getFileSize(new File(downloadInfo.file_path).getParentFile())));

                img_download_status.setImageResource(R.drawable.download_del);
                tv_download_status.setText("删除");
                break;
            case 2:
                tv_download_status.setVisibility(View.VISIBLE);

                download_progress.setVisibility(View.VISIBLE);
                download_progress.setProgress(downloadInfo.getProgress());

                img_download_status.setImageResource(R.drawable.download_wait);
                tv_download_status.setText("下载中");
                break;
            case 3:
                tv_download_status.setVisibility(View.VISIBLE);

                download_progress.setVisibility(View.VISIBLE);
                download_progress.setProgress(downloadInfo.getProgress());

                img_download_status.setImageResource(R.drawable.download_pause);
                download_progress.setVisibility(View.VISIBLE);
                tv_download_status.setText("暂停中");
                break;
            case 4:
                tv_download_status.setVisibility(View.VISIBLE);

                download_progress.setVisibility(View.VISIBLE);
                download_progress.setProgress(downloadInfo.getProgress());

                img_download_status.setImageResource(R.drawable.download_wait);
                tv_download_status.setText("等待中");
                break;
            case 1:
                tv_download_status.setVisibility(View.VISIBLE);

                img_download_backgroup.setImageResource(R.drawable.download_loading);
                img_download_status.setImageResource(R.drawable.download_wait);
                // Status 1 shows a looping background animation instead of the progress ring.
                final Animation animation = AnimationUtils.loadAnimation(MyApplication.getContext(),
                        R.anim.tip);
                img_download_backgroup.startAnimation(animation);
                tv_download_status.setText("下载中");
                break;
            default:
                break;
        }

        // 消息广播
        Evs.bus.post(new IEventBus.EvsCourseDownloadChange(downloadInfo));
    }

    /**
     * Reuses the loaded record when there is one. Otherwise the first built entry, or null when the
     * courseware type gives no files (the empty list then starts no download).
     */
    DownloadInfo createNewDownloadInfo() {
        DownloadInfo info = null;
        if (downloadInfo != null) {
            info = downloadInfo;
        } else {
            downloadInfoArr = downloadInfoBuild.getDownloadInfos();
            info = downloadInfoArr.isEmpty() ? null : downloadInfoArr.get(0);
        }
        return info;
    }

    DownloadService.DownloadServiceBinder getServiceBinder() {
        return MyApplication.getDownloadServiceBinder();
    }

    /**
     * Reloads the stored state first; the reset inside getDownloadObs sets the status to 0, so
     * with no record clickDownload takes the start branch.
     */
    public void requestStartDownload() {
        Observable<Boolean> observable = getDownloadObs();
        observable.observeOn(AndroidSchedulers.mainThread()).map(new Function<Boolean, Boolean>() {
            @Override
            public Boolean apply(Boolean aBoolean) throws Exception {
                if (aBoolean) {
                    int downloadStatus = downloadInfo.getStatus();
                    // A finished item is left alone, and statuses other than 3 and 5 start nothing
                    // new.
                    if (downloadStatus == 5) {
                        return aBoolean;
                    }
                    if (downloadStatus == 3) {
                        // Passing 0 takes the same start branch as 3 and resends the stored file
                        // list.
                        clickUpdateStatus(0);
                    }
                } else {
                    clickDownload();
                }
                return aBoolean;
            }
        }).subscribe();
    }

    /**
     * Pauses by target id whatever the current status is.
     */
    public void requestPauseDownload() {
        getServiceBinder().pause(getTargId());
    }

    public void requestDeleteDownload() {
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public synchronized void onEventRefreshUi(DownloadInfo info) {
        // Events for other items are ignored; the event record replaces the merged one, so its
        // progress is whatever that record carries, not the sum built in getDownloadObs.
        if (info.getTarg_id().equals(getTargId())) {
            downloadInfo = info;
            setUiDownloadStatus(downloadInfo.getStatus());
            refreshDownloadUi(downloadInfo.getStatus());
        }
    }

    /**
     * Delegates to the builder so bus events, database rows and service calls all use the same id.
     */
    public String getTargId() {
        return downloadInfoBuild.getTargId();
    }
}
