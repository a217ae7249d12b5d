package com.bi.baseui.basecomponent;

/**
 * Base of the fragments that make the pages of a tabbed (linked) music store screen.
 */
public class BaseLinkFragment extends BaseFragment {
}
