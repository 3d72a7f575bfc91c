// Stand-in for SmartRefreshLayout's com.scwang.smartrefresh.layout.api.DefaultRefreshHeaderCreater (not served by any registry).
package com.scwang.smartrefresh.layout.api;

import android.content.Context;

public interface DefaultRefreshHeaderCreater {
    RefreshHeader createRefreshHeader(Context context, RefreshLayout layout);
}
