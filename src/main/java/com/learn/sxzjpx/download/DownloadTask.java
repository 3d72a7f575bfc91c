/*
 * Downloads the files of one item one after another over xUtils HTTP, resuming partial files, and
 * unzips a file named data.zip into its own folder. It works on clones of the rows it is given.
 * After each change it asks the owning binder to save and publish, and on finish or error it calls
 * ended so the binder frees the slot. Only the callback held in the callback field is honoured;
 * pause or the next download replaces it, and stale callbacks return without effect.
 */
package com.learn.sxzjpx.download;

import com.learn.sxzjpx.utils.LogUtils;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * 一个条目（targ_id）的下载任务：其文件依次下载。状态的读写都在 owner（DownloadServiceBinder）上同步。
 */
public class DownloadTask {
    final String targId;
    final String groupId;
    /** 条目的文件（副本），顺序即 targ_id_deputy */
    final List<DownloadInfo> infos = new ArrayList<>();
    int status;
    private final DownloadService.DownloadServiceBinder owner;
    private FileCallback callback;
    private Callback.Cancelable cancelable;

    DownloadTask(List<DownloadInfo> list, DownloadService.DownloadServiceBinder owner) {
        for (int i = 0; i < list.size(); i++) {
            // Each row is cloned and renumbered by its position, so the caller's list is not
            // changed and the list order sets the download order.
            DownloadInfo info = list.get(i).clone();
            info.targ_id_deputy = i;
            infos.add(info);
        }
        // The list must not be empty, since the ids come from its first file.
        targId = infos.get(0).targ_id;
        groupId = infos.get(0).group_id;
        this.owner = owner;
    }

    public String getTargId() {
        return targId;
    }

    public String getGroupId() {
        return groupId;
    }

    public int getStatus() {
        return status;
    }

    /** 条目状态，同时写入未完成的文件 */
    void setStatus(int status) {
        // Finished files keep 5. Pausing an item with two of three files done therefore marks only
        // the third as 3.
        this.status = status;
        for (DownloadInfo info : infos) {
            if (info.status != 5) info.status = status;
        }
    }

    boolean isDone() {
        for (DownloadInfo info : infos) {
            if (info.status != 5) return false;
        }
        return true;
    }

    boolean isRunning() {
        return callback != null;
    }

    /** 条目的汇总信息：最后一个文件的副本，进度为各文件进度之和，状态为条目状态 */
    DownloadInfo itemInfo() {
        // Example: files worth 30 and 70, the first done and the second half done, give 30 + 35 =
        // 65.
        int progress = 0;
        for (DownloadInfo info : infos) {
            progress += info.progress;
        }
        DownloadInfo item = infos.get(infos.size() - 1).clone();
        item.progress = progress;
        item.status = status;
        return item;
    }

    /** 开始第一个未完成的文件；都已完成时返回 false */
    boolean start() {
        for (DownloadInfo info : infos) {
            if (info.status != 5) {
                download(info);
                return true;
            }
        }
        callback = null;
        cancelable = null;
        return false;
    }

    /** 取消正在进行的请求，之后的回调都被忽略 */
    void pause() {
        // callback is cleared before cancel, so anything the cancelled request still reports fails
        // the identity check in the handlers.
        callback = null;
        if (cancelable != null) cancelable.cancel();
        cancelable = null;
    }

    private void download(DownloadInfo info) {
        File parent = new File(info.file_path).getParentFile();
        if (parent != null && !parent.exists()) parent.mkdirs();
        RequestParams params = new RequestParams(info.download_url);
        params.setSaveFilePath(info.file_path);
        // Auto-resume continues a partly saved file. With renaming off the file keeps the exact
        // path that unzip and file_path expect.
        params.setAutoResume(true);
        params.setAutoRename(false);
        callback = new FileCallback(info);
        cancelable = x.http().get(params, callback);
    }

    /** 解压到压缩包所在目录后删除压缩包；会跳出该目录的条目被跳过 */
    static void unzip(File zip) throws IOException {
        File dir = zip.getParentFile();
        // The trailing separator makes the prefix test match only inside dir. With dir /a/b, a
        // path like /a/bc/x is not accepted.
        String root = dir.getCanonicalPath() + File.separator;
        byte[] buf = new byte[8192];
        ZipInputStream in = new ZipInputStream(new BufferedInputStream(new FileInputStream(zip)));
        try {
            ZipEntry entry;
            while ((entry = in.getNextEntry()) != null) {
                File out = new File(dir, entry.getName());
                // Canonical paths resolve .. segments, so an entry such as ../x falls outside root
                // and is skipped.
                if (!out.getCanonicalPath().startsWith(root)) {
                    LogUtils.e("skip zip entry " + entry.getName());
                    continue;
                }
                if (entry.isDirectory()) {
                    out.mkdirs();
                    continue;
                }
                out.getParentFile().mkdirs();
                OutputStream os = new FileOutputStream(out);
                try {
                    int n;
                    while ((n = in.read(buf)) > 0) os.write(buf, 0, n);
                } finally {
                    os.close();
                }
            }
        } finally {
            in.close();
        }
        // This is reached only after every entry has been read. An IOException skips it and leaves
        // the archive on disk.
        zip.delete();
    }

    private class FileCallback implements Callback.ProgressCallback<File> {
        private final DownloadInfo info;

        FileCallback(DownloadInfo info) {
            this.info = info;
        }

        @Override
        public void onWaiting() {
        }

        @Override
        public void onStarted() {
        }

        @Override
        public void onLoading(long total, long current, boolean isDownloading) {
            synchronized (owner) {
                // Events from replaced callbacks, from outside the download phase, or with an
                // unknown total are ignored, which also avoids dividing by zero.
                if (callback != this || !isDownloading || total <= 0) return;
                // Scaled to the file's share: percentage 40 with 3 MB of 6 MB gives 40 * 3 / 6 =
                // 20. The product is a long before dividing, and current is capped at total.
                int progress = (int) (info.percentage * Math.min(current, total) / total);
                // Progress is published only when the step changes or the item first enters 2,
                // which limits database writes and events.
                if (status != 2 || progress != info.progress) {
                    info.progress = progress;
                    setStatus(2);
                    owner.changed(DownloadTask.this);
                }
            }
        }

        @Override
        public void onSuccess(File file) {
            synchronized (owner) {
                if (callback != this) return;
                if ("data.zip".equals(file.getName())) {
                    try {
                        unzip(file);
                    } catch (IOException e) {
                        onError(e, false);
                        return;
                    }
                }
                info.progress = info.percentage;
                info.status = 5;
                // start installs a callback for the next unfinished file, which makes this one
                // stale. When no file is left, the item is marked 5 and its slot is released.
                if (start()) {
                    owner.changed(DownloadTask.this);
                } else {
                    setStatus(5);
                    owner.changed(DownloadTask.this);
                    owner.ended(DownloadTask.this);
                }
            }
        }

        @Override
        public void onError(Throwable ex, boolean isOnCallback) {
            synchronized (owner) {
                if (callback != this) return;
                LogUtils.e("download failed " + info.download_url + ": " + ex);
                callback = null;
                cancelable = null;
                // The item is paused rather than dropped, so a later request can resume it from
                // the saved partial file.
                setStatus(3);
                owner.changed(DownloadTask.this);
                owner.ended(DownloadTask.this);
            }
        }

        @Override
        public void onCancelled(CancelledException cex) {
        }

        @Override
        public void onFinished() {
        }
    }
}
