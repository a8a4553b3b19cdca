// Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh.layout.SmartRefreshLayout, used in
// layouts): pull-to-refresh is androidx SwipeRefreshLayout's. No load-more footer.
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.util.AttributeSet;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.scwang.smartrefresh.layout.api.RefreshLayout;

/**
 * Unlike the library, where SmartRefreshLayout is a ViewGroup of its own, this one is a
 * SwipeRefreshLayout, so the library's srl layout attributes are not read and the spinner is the
 * androidx one.
 */
public class SmartRefreshLayout extends SwipeRefreshLayout implements RefreshLayout {

    public SmartRefreshLayout(Context context) {
        super(context);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public RefreshLayout setEnableRefresh(boolean enabled) {
        setEnabled(enabled);
        return this;
    }

    /** Accepted and ignored: there is no load-more here, and the app sets no load-more listener. */
    @Override
    public RefreshLayout setEnableLoadMore(boolean enabled) {
        return this;
    }

    @Override
    // Spelt out: inside this class the simple name OnRefreshListener is SwipeRefreshLayout's.
    public RefreshLayout setOnRefreshListener(com.scwang.smartrefresh.layout.listener.OnRefreshListener listener) {
        OnRefreshListener swipe = listener == null ? null : () -> listener.onRefresh(this);
        setOnRefreshListener(swipe);
        return this;
    }

    @Override
    public RefreshLayout finishRefresh() {
        setRefreshing(false);
        return this;
    }
}
