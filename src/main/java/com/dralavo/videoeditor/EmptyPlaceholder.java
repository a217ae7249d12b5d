/*
 * Declares an empty public class with no members or behavior.
 */
package com.dralavo.videoeditor;

public class EmptyPlaceholder {
}
