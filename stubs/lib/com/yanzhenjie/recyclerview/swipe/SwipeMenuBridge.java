// Replacement for recyclerview-swipe 1.x: the clicked menu button's row (adapter position) and a way
// to close its menu, on the x library's SwipeMenuBridge.
package com.yanzhenjie.recyclerview.swipe;

public class SwipeMenuBridge {

    private final com.yanzhenjie.recyclerview.SwipeMenuBridge bridge;
    private final int adapterPosition;

    SwipeMenuBridge(com.yanzhenjie.recyclerview.SwipeMenuBridge bridge, int adapterPosition) {
        this.bridge = bridge;
        this.adapterPosition = adapterPosition;
    }

    public int getAdapterPosition() {
        return adapterPosition;
    }

    public void closeMenu() {
        bridge.closeMenu();
    }
}
