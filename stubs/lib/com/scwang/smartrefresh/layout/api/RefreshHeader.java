// Replacement for SmartRefreshLayout 1.x: the 1.x header type, the kernel's (2.x) header type
// under its old name.
package com.scwang.smartrefresh.layout.api;

public interface RefreshHeader extends com.scwang.smart.refresh.layout.api.RefreshHeader {
}
