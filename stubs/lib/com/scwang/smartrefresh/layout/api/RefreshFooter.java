// Replacement for SmartRefreshLayout 1.x: the 1.x footer type, the kernel's (2.x) footer type
// under its old name.
package com.scwang.smartrefresh.layout.api;

public interface RefreshFooter extends com.scwang.smart.refresh.layout.api.RefreshFooter {
}
