/*
 * A value object for one checked position in the download manager. It is equal by group and child
 * index, so new instances find existing ones in sets and maps.
 */
package com.learn.sxzjpx.bean;

/**
 * 下载管理中选中的一项（组、子项位置），按值比较
 */
public class DownloadCheckBean {
    public int groupIndex;
    public int childIndex;

    public DownloadCheckBean(int groupIndex, int childIndex) {
        this.groupIndex = groupIndex;
        this.childIndex = childIndex;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (!(o instanceof DownloadCheckBean))
            return false;
        DownloadCheckBean that = (DownloadCheckBean) o;
        return groupIndex == that.groupIndex && childIndex == that.childIndex;
    }

    @Override
    public int hashCode() {
        // Example: (1, 2) hashes to 31 + 2 = 33. (0, 33) collides with it, and equals then tells
        // the two apart.
        return 31 * groupIndex + childIndex;
    }
}
