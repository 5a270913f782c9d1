/*
 * Both callbacks carry no data, so the implementer keeps its own paging state.
 */
package app.widget.refresh;

/**
 * RefreshLoadView 的回调：下拉刷新与上拉加载更多。
 */
public interface OnRefreshLoadListener {
    void onRefresh();

    void onLoadMore();
}
