// Stand-in for SmartRefreshLayout 1.x (not served by Maven Central): the RefreshLayout interface
// handed to OnRefreshListener.
package com.scwang.smartrefresh.layout.api;

public interface RefreshLayout {
    /**
     * Ends the running refresh after delayed milliseconds.
     */
    RefreshLayout finishRefresh(int delayed);
}
