// Replacement for recyclerview-swipe 1.x: called when a swipe-menu button is clicked.
package com.yanzhenjie.recyclerview.swipe;

public interface SwipeMenuItemClickListener {
    void onItemClick(SwipeMenuBridge menuBridge);
}
