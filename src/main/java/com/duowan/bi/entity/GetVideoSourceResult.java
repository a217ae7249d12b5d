/*
 * Serializable pair of strings: a bi_id and its video_source.
 */
package com.duowan.bi.entity;

import java.io.Serializable;

public class GetVideoSourceResult implements Serializable {
    public String bi_id;
    public String video_source;
}
