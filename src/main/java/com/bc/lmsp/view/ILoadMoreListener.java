/*
 * Declares a single callback, onLoadMore, for requesting further content.
 */
package com.bc.lmsp.view;

/**
 * 加载更多的接口
 **/
public interface ILoadMoreListener {

    void onLoadMore();
}
