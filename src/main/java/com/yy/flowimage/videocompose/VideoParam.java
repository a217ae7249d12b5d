package com.yy.flowimage.videocompose;

import java.io.Serializable;

/**
 * Parameters of the composed video, carried in FlowImageOptions; the composer reads none of them
 * yet and keeps its defaults.
 */
public class VideoParam implements Serializable {
}
