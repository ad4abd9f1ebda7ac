package com.bc.lmsp.step;

/**
 *  更新界面的接口
 */
public interface UpdateUiCallBack {

    /**
     * 更新UI步数
     * @param stepCount 步数
     */
    void updateUi(int stepCount);
}
