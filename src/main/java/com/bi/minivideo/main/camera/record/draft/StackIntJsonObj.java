package com.bi.minivideo.main.camera.record.draft;

import java.util.Stack;

/**
 * The holder a stack of numbers is kept in, as JSON, in a draft.
 */
public class StackIntJsonObj {
    public Stack<Integer> stackValue = new Stack<>();
}
