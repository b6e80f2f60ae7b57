// Replacement for SmartRefreshLayout 1.x: the 1.x layout type, the kernel's (2.x) layout type
// under its old name.
package com.scwang.smartrefresh.layout.api;

public interface RefreshLayout extends com.scwang.smart.refresh.layout.api.RefreshLayout {
}
