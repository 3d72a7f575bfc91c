/*
 * Shows the course directory tree in the player menu, binding each row itself as a single TextView
 * instead of using the parent's holder. Child rows are indented, and the row at the stored click
 * position is light blue while the others are white. Tapping a playable row posts a sticky
 * EvsCourseDirItemClick with its group and child. That same event type, delivered to
 * onEvsClickItemChange when this object is registered on the bus, moves the highlight.
 */
package com.learn.sxzjpx.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.learn.sxzjpx.MyApplication;
import com.learn.sxzjpx.R;
import com.learn.sxzjpx.bean.CourseBean;
import com.learn.sxzjpx.bean.ScormBean;
import com.learn.sxzjpx.component.IEventBus;
import com.learn.sxzjpx.utils.Evs;

import org.greenrobot.eventbus.Subscribe;

/**
 * 播放器菜单目录，点击条目发送{@link IEventBus.EvsCourseDirItemClick}播放，当前播放条目高亮
 */
public class MenuPopupwindowAdapter extends CourseDirectoryAdapter {

    public MenuPopupwindowAdapter(CourseBean courseBean, ScormBean rootBean) {
        super(courseBean, rootBean);
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        ScormBean group = (ScormBean) getGroup(groupPosition);
        // 有子目录的单元只作标题，不可播放
        return bindRow(convertView, parent, group, groupPosition, -1, group.childList.size() == 0);
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        return bindRow(convertView, parent, (ScormBean) getChild(groupPosition, childPosition), groupPosition, childPosition, true);
    }

    private View bindRow(View convertView, ViewGroup parent, ScormBean bean, final int group, final int child, boolean playable) {
        // convertView is cast directly, so the root of item_menu_popup must be a TextView.
        TextView tvTitle = (TextView) (convertView != null ? convertView
                : LayoutInflater.from(parent.getContext()).inflate(R.layout.item_menu_popup, parent, false));
        int padding = tvTitle.getPaddingTop();
        // Child rows get a left padding three times the top padding, so a top of 10 px gives a
        // left of 30 px. Group rows use equal padding on all sides.
        tvTitle.setPadding(child == -1 ? padding : padding * 3, padding, padding, padding);
        tvTitle.setText(bean.title);
        tvTitle.setTextColor(MyApplication.getColorResid(group == clickGroup && child == clickChild ? R.color.light_blue : R.color.white));
        if (playable) {
            // group and child are captured at each bind, so a recycled row posts the position it
            // currently shows.
            tvTitle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Evs.bus.postSticky(new IEventBus.EvsCourseDirItemClick(group, child, true));
                }
            });
        } else {
            // Calling setOnClickListener(null) still makes a view clickable. A recycled row that
            // last held a playable item must therefore also be marked not clickable.
            tvTitle.setOnClickListener(null);
            tvTitle.setClickable(false);
        }
        return tvTitle;
    }

    //刷新当前播放条目
    @Subscribe(sticky = true)
    public void onEvsClickItemChange(IEventBus.EvsCourseDirItemClick info) {
        // Because the subscription is sticky, a click posted before this adapter registered is
        // applied as soon as it subscribes.
        setClickPosition(info.group, info.child);
    }
}
