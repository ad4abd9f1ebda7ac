package com.bc.lmsp.components.inte;

/**
 *   toolbar事件监听
 */
public interface ToolBarListener {
    /**
     * 是否可以关闭activity
     * @return
     */
    public boolean canClose();

}
