/*
 * Binds each CourseBean into an item_home_course row: its logo, name, learning hours and a
 * progress percentage read from the local database. The select button is shown only in the
 * online-selection list (type 2). There it is labelled and coloured by whether the course is
 * already elected, and it is registered so its taps reach the adapter's child-click listener.
 */
package com.learn.sxzjpx.adapter;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.learn.sxzjpx.R;
import com.learn.sxzjpx.bean.CourseBean;
import com.learn.sxzjpx.db.DatabaseManage;

import java.util.List;

/**
 * 课程列表适配器 type: 1 推荐课程, 2 在线选课, 3 我的课程
 */
public class HomeAdapter extends BaseQuickAdapter<CourseBean, BaseViewHolder> {
    private Context context;
    private int type;

    public HomeAdapter(Context context, List<CourseBean> data, int type) {
        super(R.layout.item_home_course, data);
        this.context = context;
        this.type = type;
    }

    @Override
    protected void convert(BaseViewHolder helper, CourseBean item) {
        Glide.with(context).load(item.logo).placeholder(R.drawable.ic_launcher).into((ImageView) helper.getView(R.id.iv_logo));
        helper.setText(R.id.tv_course_name, item.course_name);
        helper.setText(R.id.tv_learning_time, context.getString(R.string.str_learning_time, String.valueOf(item.learning_time)));
        // 本地学习进度，数据库不可用时按0显示
        DatabaseManage dbManage = DatabaseManage.getInstance();
        // A missing database shows 0. Otherwise the value is capped at 100 and truncated, so a
        // stored 100.7 shows 100 and 45.9 shows 45.
        int progress = dbManage == null ? 0 : (int) Math.min(100, dbManage.getCourseProgress(item.course_id));
        helper.setText(R.id.tv_course_progress, context.getString(R.string.str_course_progress, progress));
        // type is fixed for the adapter's lifetime, and both 1 and 3 take the else branch and hide
        // the button.
        if (type == 2) {             //在线选课显示选课按钮
            boolean elected = item.is_elective == 1;
            helper.setVisible(R.id.iv_select_course, true);
            helper.setText(R.id.iv_select_course, context.getString(elected ? R.string.str_course_elected : R.string.str_course_elect));
            helper.getView(R.id.iv_select_course).setBackgroundResource(elected ? R.color.gray_text : R.color.sxzjpx_blue);
            // Taps on the button go to the item-child click listener rather than the row click.
            helper.addOnClickListener(R.id.iv_select_course);
        } else {
            helper.setVisible(R.id.iv_select_course, false);
        }
    }
}
