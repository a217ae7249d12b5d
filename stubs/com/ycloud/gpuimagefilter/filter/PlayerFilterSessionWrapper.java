// Stand-in for the YY video SDK (not served): the filters of a player view; nothing is rendered, the settings are kept.
package com.ycloud.gpuimagefilter.filter;

public class PlayerFilterSessionWrapper extends FilterSessionWrapper {
}
