/*
 * A bound service whose binder keeps the items that are started, downloading or waiting, in
 * insertion order, and runs at most two DownloadTasks at once. Every state change saves all of the
 * item's files to the database and posts one summary DownloadInfo on the event bus. Removing a
 * task from the map, by pause, finish, error or blocked mobile data, is followed by rescheduling,
 * so a waiting item can take the free slot. The binder's lock is shared with DownloadTask
 * callbacks.
 */
package com.learn.sxzjpx.download;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.learn.sxzjpx.db.DatabaseManage;
import com.learn.sxzjpx.ui.activity.DialogActivity;
import com.learn.sxzjpx.utils.Evs;
import com.learn.sxzjpx.utils.NetXutils;
import com.learn.sxzjpx.utils.SharedPreUtil;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * 课程条目下载服务，最多同时下载 2 个条目，其余等待
 */
public class DownloadService extends Service {
    private final DownloadServiceBinder binder = new DownloadServiceBinder(this);

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Start requests do nothing, and the system does not recreate the service after killing
        // it; clients work through the binder.
        return START_NOT_STICKY;
    }

    public static class DownloadServiceBinder extends Binder {
        private static final int MAX_RUNNING = 2;
        private final Context context;
        /** 未完成且未暂停的任务（开始、下载中、等待），按加入顺序 */
        private final LinkedHashMap<String, DownloadTask> tasks = new LinkedHashMap<>();

        DownloadServiceBinder(Context context) {
            this.context = context;
        }

        public synchronized void addDownloadTask(List<DownloadInfo> downloadInfos) {
            if (downloadInfos == null || downloadInfos.isEmpty()) return;
            DownloadTask task = new DownloadTask(downloadInfos, this);
            // If an item is already queued the request is ignored, so asking again for the same
            // targ_id neither restarts nor duplicates it.
            if (tasks.containsKey(task.targId)) return;
            if (task.isDone()) {
                task.setStatus(5);
                changed(task);
                return;
            }
            // Status 1 is published first, and schedule may then move the item straight to
            // downloading or to waiting (4).
            task.setStatus(1);
            changed(task);
            tasks.put(task.targId, task);
            schedule();
        }

        public synchronized void pause(String targId) {
            DownloadTask task = tasks.remove(targId);
            if (task != null) {
                stop(task);
                schedule();
                return;
            }
            // 不在服务中的条目（如上次运行留下的记录）：把保存的未完成文件标为暂停
            DatabaseManage db = DatabaseManage.getInstance();
            List<DownloadInfo> saved = db == null ? null : db.getDownloadInfo(targId);
            if (saved == null || saved.isEmpty()) return;
            // This new task exists only to rewrite the stored rows to status 3 and publish them.
            // An item whose files are all done is left alone.
            task = new DownloadTask(saved, this);
            if (!task.isDone()) stop(task);
        }

        public synchronized void pauseAll() {
            // Queued tasks are stopped first. Each item from getDownloading is then passed to
            // pause, which no longer finds it in the map and so updates its stored rows.
            cancelAll();
            DatabaseManage db = DatabaseManage.getInstance();
            if (db == null) return;
            for (List<DownloadInfo> list : db.getDownloading()) {
                if (!list.isEmpty()) pause(list.get(0).targ_id);
            }
        }

        public synchronized void cancelAll() {
            // The map is copied and cleared before stopping, and schedule is not called, so
            // nothing starts again.
            List<DownloadTask> all = new ArrayList<>(tasks.values());
            tasks.clear();
            for (DownloadTask task : all) {
                stop(task);
            }
        }

        /** 该课程（group_id == course_no）正在下载或等待的任务 */
        public synchronized List<DownloadTask> findCourseTask(String course_no) {
            List<DownloadTask> list = new ArrayList<>();
            for (DownloadTask task : tasks.values()) {
                if (task.groupId != null && task.groupId.equals(course_no)) list.add(task);
            }
            return list;
        }

        private void stop(DownloadTask task) {
            task.pause();
            task.setStatus(3);
            changed(task);
        }

        /** 空出位置时开始等待的任务，其余标为等待；移动网络且不允许时暂停并提示一次 */
        private void schedule() {
            int running = 0;
            for (DownloadTask task : tasks.values()) {
                if (task.isRunning()) running++;
            }
            // A copy is iterated because the mobile branch removes tasks. Example: with three
            // queued and none running, two start and the third becomes 4. When mobile data is
            // forbidden, every task not yet running is removed and paused instead.
            for (DownloadTask task : new ArrayList<>(tasks.values())) {
                if (task.isRunning()) continue;
                if (running >= MAX_RUNNING) {
                    if (task.status != 4) {
                        task.setStatus(4);
                        changed(task);
                    }
                } else if (isMobileForbidden()) {
                    tasks.remove(task.targId);
                    stop(task);
                    showMobileDialog();
                } else {
                    task.start();
                    running++;
                }
            }
        }

        /** 保存条目的每个文件，并发布条目的汇总信息 */
        synchronized void changed(DownloadTask task) {
            // With no database the event is still posted, so the UI updates even though nothing is
            // saved.
            DatabaseManage db = DatabaseManage.getInstance();
            if (db != null) {
                for (DownloadInfo info : task.infos) {
                    db.saveOrUpdateDownloadInfo(info);
                }
            }
            Evs.bus.post(task.itemInfo());
        }

        /** 任务完成或出错后让出位置 */
        synchronized void ended(DownloadTask task) {
            // This is called under the binder lock from DownloadTask callbacks. Removing the task
            // first frees the slot that schedule then fills.
            tasks.remove(task.targId);
            schedule();
        }

        private boolean isMobileForbidden() {
            return NetXutils.getNetWorkStatus() == 2 && !SharedPreUtil.instance().get("mobile_download", false);
        }

        private void showMobileDialog() {
            // The DialogActivity flag stops repeated calls from opening more dialogs until the
            // flag is reset.
            if (DialogActivity.getStatusDownload()) return;
            DialogActivity.setStatusDownload(true);
            Intent intent = new Intent(context, DialogActivity.class);
            // Required because the context here is a Service, not an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("type", DialogActivity.TYPE_DOWNLOAD);
            context.startActivity(intent);
        }
    }
}
