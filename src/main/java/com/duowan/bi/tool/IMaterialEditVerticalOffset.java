/*
 * Implemented by a component that reports one int offset for the material editor.
 */
package com.duowan.bi.tool;

public interface IMaterialEditVerticalOffset {

    /**
     * 编辑器容器布局的垂直上下间距
     */
    int coordinatorVerticalOffset();
}
