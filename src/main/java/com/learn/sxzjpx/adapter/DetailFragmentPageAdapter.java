/*
 * Supplies the two pages of the course detail screen. The intro page is built from the course, and
 * the directory page is created empty. Each page's title comes from the matching index in titles.
 */
package com.learn.sxzjpx.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.learn.sxzjpx.bean.CourseBean;
import com.learn.sxzjpx.bean.ScormBean;
import com.learn.sxzjpx.ui.fragment.CourseIntroFragment;
import com.learn.sxzjpx.ui.fragment.DirectoryFragment;

/**
 * 课程详情页 简介、目录
 * 目录页的数据来自DetailActivity发送的粘性事件
 */
public class DetailFragmentPageAdapter extends FragmentPagerAdapter {
    /**
     * This array must keep the same length and order as fragments, because getItem and
     * getPageTitle share the index.
     */
    private final String[] titles = {"简介", "目录"};
    private final Fragment[] fragments;

    public DetailFragmentPageAdapter(FragmentManager fm, CourseBean courseBean, ScormBean scormBean) {
        super(fm);
        // Both fragments are created once here, and getItem returns the same instances on every
        // call.
        fragments = new Fragment[]{CourseIntroFragment.newInstance(courseBean), new DirectoryFragment()};
    }

    @Override
    public Fragment getItem(int position) {
        return fragments[position];
    }

    @Override
    public int getCount() {
        return fragments.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }
}
