package com.bi.minivideo.main.camera.record.draft;

import java.util.Stack;

/**
 * The holder a stack of texts is kept in, as JSON, in a draft.
 */
public class StackStrJsonObj {
    public Stack<String> stackValue = new Stack<>();
}
