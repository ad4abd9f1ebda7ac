package com.bc.lmsp.step;

/**
 * 步数变化时的回调。
 */
public interface StepValuePassListener {

    /**
     * 步数变化
     * @param stepCount 步数
     */
    void stepChanged(int stepCount);
}
