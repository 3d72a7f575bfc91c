/*
 * A stored row for one file. Several rows sharing a targ_id make up one downloadable item. Each
 * file carries its share of the item in percentage and holds progress as the part of that share
 * already downloaded. Example: a file worth 40 that is half done holds 20, and files worth 40 and
 * 60, both complete, add up to 100. Cloneable so DownloadTask can work on copies; the shallow copy
 * duplicates every field, since all are ints or strings.
 */
package com.learn.sxzjpx.download;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * 下载文件信息，表 download_info；一个条目（targ_id）可有多个文件
 * status: 0 未下载, 1 开始, 2 下载中, 3 暂停, 4 等待, 5 完成
 */
@Table(name = "download_info")
public class DownloadInfo implements Cloneable {
    @Column(name = "id", isId = true, autoGen = true)
    public int id;
    @Column(name = "targ_id")
    public String targ_id;
    /*
     * 文件在条目中的顺序
     */
    @Column(name = "targ_id_deputy")
    public int targ_id_deputy;
    @Column(name = "group_id")
    public String group_id;
    @Column(name = "group_name")
    public String group_name;
    @Column(name = "child_name")
    public String child_name;
    @Column(name = "file_path")
    public String file_path;
    @Column(name = "download_url")
    public String download_url;
    /*
     * 文件占条目的百分比
     */
    @Column(name = "percentage")
    public int percentage;
    /*
     * 已完成的份额 = percentage x 完成比例
     */
    @Column(name = "progress")
    public int progress;
    /**
     * DownloadTask sets every unfinished file to the item's status, and a file already at 5 is
     * left as it is.
     */
    @Column(name = "status")
    public int status;

    public String getTarg_id() {
        return targ_id;
    }

    public void setTarg_id(String targ_id) {
        this.targ_id = targ_id;
    }

    public String getFile_path() {
        return file_path;
    }

    public void setFile_path(String file_path) {
        this.file_path = file_path;
    }

    public String getDownload_url() {
        return download_url;
    }

    public void setDownload_url(String download_url) {
        this.download_url = download_url;
    }

    public int getPercentage() {
        return percentage;
    }

    public void setPercentage(int percentage) {
        this.percentage = percentage;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    @Override
    public DownloadInfo clone() {
        try {
            return (DownloadInfo) super.clone();
        } catch (CloneNotSupportedException e) {
            // This cannot happen, because the class implements Cloneable.
            throw new AssertionError(e);
        }
    }
}
