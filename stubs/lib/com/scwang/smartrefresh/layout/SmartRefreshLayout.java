// Replacement for SmartRefreshLayout 1.x: the 1.x layout name on the refresh-layout-kernel 2.x
// SmartRefreshLayout, with a default pull-down header and the 1.x multi-purpose listener adapted
// onto the kernel's OnMultiListener.
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.scwang.smart.refresh.layout.listener.OnMultiListener;
import com.scwang.smart.refresh.layout.simple.SimpleComponent;
import com.scwang.smartrefresh.layout.api.RefreshFooter;
import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.listener.OnMultiPurposeListener;

public class SmartRefreshLayout extends com.scwang.smart.refresh.layout.SmartRefreshLayout implements RefreshLayout {

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The kernel adds no header by itself, so one is put in before it sets up; without a header a
     * pull never refreshes. The layout must not declare a header of its own.
     */
    @Override
    protected void onAttachedToWindow() {
        // SmartRefreshLayout 1.x fills a missing header with its default BezierRadarHeader and a
        // missing footer with a BallPulseFooter; this stub puts in only a plain spinner header and
        // adds no footer.
        if (mRefreshHeader == null) {
            setRefreshHeader(new Header(getContext()));
        }
        super.onAttachedToWindow();
    }

    /**
     * 1.x reported the extra drag room beyond the header (extendHeight) where the kernel reports
     * the whole drag height, hence maxDragHeight - headerHeight.
     */
    public RefreshLayout setOnMultiPurposeListener(final OnMultiPurposeListener listener) {
        setOnMultiListener(new OnMultiListener() {
            @Override
            public void onHeaderMoving(com.scwang.smart.refresh.layout.api.RefreshHeader header, boolean isDragging,
                                       float percent, int offset, int headerHeight, int maxDragHeight) {
                if (isDragging) {
                    listener.onHeaderPulling((RefreshHeader) header, percent, offset, headerHeight, maxDragHeight - headerHeight);
                } else {
                    listener.onHeaderReleasing((RefreshHeader) header, percent, offset, headerHeight, maxDragHeight - headerHeight);
                }
            }

            @Override
            public void onHeaderReleased(com.scwang.smart.refresh.layout.api.RefreshHeader header, int headerHeight, int maxDragHeight) {
                listener.onHeaderReleased((RefreshHeader) header, headerHeight, maxDragHeight - headerHeight);
            }

            @Override
            public void onHeaderStartAnimator(com.scwang.smart.refresh.layout.api.RefreshHeader header, int headerHeight, int maxDragHeight) {
                listener.onHeaderStartAnimator((RefreshHeader) header, headerHeight, maxDragHeight - headerHeight);
            }

            @Override
            public void onHeaderFinish(com.scwang.smart.refresh.layout.api.RefreshHeader header, boolean success) {
                listener.onHeaderFinish((RefreshHeader) header, success);
            }

            @Override
            public void onFooterMoving(com.scwang.smart.refresh.layout.api.RefreshFooter footer, boolean isDragging,
                                       float percent, int offset, int footerHeight, int maxDragHeight) {
                if (isDragging) {
                    listener.onFooterPulling((RefreshFooter) footer, percent, offset, footerHeight, maxDragHeight - footerHeight);
                } else {
                    listener.onFooterReleasing((RefreshFooter) footer, percent, offset, footerHeight, maxDragHeight - footerHeight);
                }
            }

            @Override
            public void onFooterReleased(com.scwang.smart.refresh.layout.api.RefreshFooter footer, int footerHeight, int maxDragHeight) {
                listener.onFooterReleased((RefreshFooter) footer, footerHeight, maxDragHeight - footerHeight);
            }

            @Override
            public void onFooterStartAnimator(com.scwang.smart.refresh.layout.api.RefreshFooter footer, int footerHeight, int maxDragHeight) {
                listener.onFooterStartAnimator((RefreshFooter) footer, footerHeight, maxDragHeight - footerHeight);
            }

            @Override
            public void onFooterFinish(com.scwang.smart.refresh.layout.api.RefreshFooter footer, boolean success) {
                listener.onFooterFinish((RefreshFooter) footer, success);
            }

            @Override
            public void onRefresh(com.scwang.smart.refresh.layout.api.RefreshLayout refreshLayout) {
                listener.onRefresh(SmartRefreshLayout.this);
            }

            @Override
            public void onLoadMore(com.scwang.smart.refresh.layout.api.RefreshLayout refreshLayout) {
                listener.onLoadMore(SmartRefreshLayout.this);
            }

            @Override
            public void onStateChanged(com.scwang.smart.refresh.layout.api.RefreshLayout refreshLayout,
                                       com.scwang.smart.refresh.layout.constant.RefreshState oldState,
                                       com.scwang.smart.refresh.layout.constant.RefreshState newState) {
                listener.onStateChanged(SmartRefreshLayout.this, RefreshState.from(oldState), RefreshState.from(newState));
            }
        });
        return this;
    }

    /**
     * The default header: a spinner centred in the space the pull opens.
     */
    private static class Header extends SimpleComponent implements RefreshHeader {
        Header(Context context) {
            super(context, null, 0);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            addView(new ProgressBar(context), params);
        }
    }
}
