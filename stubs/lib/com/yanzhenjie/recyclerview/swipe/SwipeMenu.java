// Replacement for recyclerview-swipe 1.x: one side's menu of a row, handing items on to the x
// library's SwipeMenu.
package com.yanzhenjie.recyclerview.swipe;

public class SwipeMenu {

    private final com.yanzhenjie.recyclerview.SwipeMenu menu;

    SwipeMenu(com.yanzhenjie.recyclerview.SwipeMenu menu) {
        this.menu = menu;
    }

    public void addMenuItem(SwipeMenuItem item) {
        menu.addMenuItem(item);
    }
}
