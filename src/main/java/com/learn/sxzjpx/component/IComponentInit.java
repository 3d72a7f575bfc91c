/*
 * Each implementer supplies its layout id and content view, initialises its data, and shows and
 * hides a waiting dialog. It also handles destroy and stop, and receives network results split
 * into success and error callbacks.
 */
package com.learn.sxzjpx.component;

import android.view.View;

import com.learn.sxzjpx.bean.NetResultBean;

/**
 * 界面组件的统一接口：布局、初始化、等待框、生命周期与网络回调
 */
public interface IComponentInit {

    int getLayoutId();

    View getContentView();

    void initViewData();

    void showWaitingDialog();

    void dismWaitingDialog();

    void callDestroy();

    void callStop();

    /** true 时不再接收网络回调 */
    boolean isCallDestroy();

    void onNetSuccess(NetResultBean.Result result);

    void onNetError(NetResultBean.ResultError resultError);
}
