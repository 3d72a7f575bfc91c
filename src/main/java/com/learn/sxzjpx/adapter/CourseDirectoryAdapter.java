/*
 * Presents a ScormBean tree to an ExpandableListView: the root's children are the groups and their
 * children are the child rows. It also keeps one selected group and child position, which row
 * binders can read through the public fields. Each row view is inflated once from
 * item_course_directory. The row is reused through a CourseDirectoryAdapterHolder stored in its
 * tag, which is given this adapter and the position to show.
 */
package com.learn.sxzjpx.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;

import com.learn.sxzjpx.R;
import com.learn.sxzjpx.bean.CourseBean;
import com.learn.sxzjpx.bean.ScormBean;

/**
 * 课程目录适配器，每行由{@link CourseDirectoryAdapterHolder}绑定
 */
public class CourseDirectoryAdapter extends BaseExpandableListAdapter {
    public CourseBean courseBean;
    private ScormBean rootBean;
    /**
     * These hold the selected row, and -1 means none. Both fields are compared together, so a
     * group row matches only while clickChild is -1, as in MenuPopupwindowAdapter.
     */
    public int clickGroup = -1, clickChild = -1;
    /** 可下载的目录数：没有子目录的单元 + 所有子目录 */
    public int downloadableCount;

    public CourseDirectoryAdapter(CourseBean courseBean, ScormBean rootBean) {
        this.courseBean = courseBean;
        this.rootBean = rootBean;
        // This is counted once at construction, so later edits to the tree do not change it.
        // Example: groups with 3, 0 and 2 children give 3 + 1 + 2 = 6.
        for (ScormBean group : rootBean.childList) {
            downloadableCount += group.childList.size() > 0 ? group.childList.size() : 1;
        }
    }

    public void setClickPosition(int group, int child) {
        clickGroup = group;
        clickChild = child;
        // Every visible row rebinds, so the old selection loses its highlight and the new one
        // gains it.
        notifyDataSetChanged();
    }

    @Override
    public int getGroupCount() {
        return rootBean.childList.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return rootBean.childList.get(groupPosition).childList.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return rootBean.childList.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return rootBean.childList.get(groupPosition).childList.get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        CourseDirectoryAdapterHolder holder = getHolder(convertView, parent);
        holder.updateGroup(groupPosition);
        return holder.mView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        CourseDirectoryAdapterHolder holder = getHolder(convertView, parent);
        holder.updateChild(groupPosition, childPosition);
        return holder.mView;
    }

    /**
     * A recycled view already carries its holder in the tag. A new view is inflated without being
     * attached to parent, and its holder is created once and kept in the tag. Any convertView
     * passed in is assumed to come from here.
     */
    private CourseDirectoryAdapterHolder getHolder(View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_course_directory, parent, false);
            convertView.setTag(new CourseDirectoryAdapterHolder(convertView, this));
        }
        return (CourseDirectoryAdapterHolder) convertView.getTag();
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
