/*
 * Serializable wrapper whose only field is a list of FloatWinEmojiBean.
 */
package com.duowan.bi.entity;

import java.io.Serializable;
import java.util.ArrayList;

public class GetEmojiListRsp implements Serializable {
    public ArrayList<FloatWinEmojiBean> list;
}
