// Stand-in for SmartRefreshLayout's com.scwang.smartrefresh.layout.api.DefaultRefreshFooterCreater (not served by any registry).
package com.scwang.smartrefresh.layout.api;

import android.content.Context;

public interface DefaultRefreshFooterCreater {
    RefreshFooter createRefreshFooter(Context context, RefreshLayout layout);
}
