// Replacement for recyclerview-swipe 1.x: the 1.x RecyclerView name on the x library's
// SwipeRecyclerView, adapting the 1.x menu creator and menu click listener.
package com.yanzhenjie.recyclerview.swipe;

import android.content.Context;
import android.util.AttributeSet;

import com.yanzhenjie.recyclerview.OnItemMenuClickListener;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

public class SwipeMenuRecyclerView extends SwipeRecyclerView {

    /**
     * This stub has only the two-argument constructor, while the library class also offers
     * one-argument and three-argument constructors.
     */
    public SwipeMenuRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSwipeMenuCreator(final SwipeMenuCreator creator) {
        super.setSwipeMenuCreator(new com.yanzhenjie.recyclerview.SwipeMenuCreator() {
            @Override
            public void onCreateMenu(com.yanzhenjie.recyclerview.SwipeMenu leftMenu,
                                     com.yanzhenjie.recyclerview.SwipeMenu rightMenu, int position) {
                creator.onCreateMenu(new SwipeMenu(leftMenu), new SwipeMenu(rightMenu), position);
            }
        });
    }

    public void setSwipeMenuItemClickListener(final SwipeMenuItemClickListener listener) {
        setOnItemMenuClickListener(new OnItemMenuClickListener() {
            @Override
            public void onItemClick(com.yanzhenjie.recyclerview.SwipeMenuBridge menuBridge, int adapterPosition) {
                listener.onItemClick(new SwipeMenuBridge(menuBridge, adapterPosition));
            }
        });
    }
}
