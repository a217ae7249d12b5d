package com.bi.minivideo.main.camera.edit.view;

import java.util.Stack;

/**
 * A stack that keeps a mark of its changes: markMod marks the state from which later changes count.
 */
public class ModStack<E> extends Stack<E> {

    private int markedModCount;

    public void markMod() {
        markedModCount = modCount;
    }
}
