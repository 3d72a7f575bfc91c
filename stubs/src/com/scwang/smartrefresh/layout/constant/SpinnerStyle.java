// Stand-in for SmartRefreshLayout's com.scwang.smartrefresh.layout.constant.SpinnerStyle (not served by any
// registry): how a header or footer moves while pulled.
package com.scwang.smartrefresh.layout.constant;

public enum SpinnerStyle {
    Translate, Scale
}
