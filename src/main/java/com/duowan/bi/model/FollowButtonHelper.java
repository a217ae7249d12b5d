/*
 * Sets a follow button's text and color from a relation code. Codes 1 and 3 share one color; 0, 2
 * and any other value use another.
 */
package com.duowan.bi.model;

import android.widget.TextView;

/**
 * The follow button of a user row: 0 not followed, 1 followed, 2 follows me, 3 mutual.
 */
public class FollowButtonHelper {

    public static void updateState(TextView button, int relation) {
        switch (relation) {
            case 1:
                button.setText("已关注");
                button.setTextColor(0xffffc000);
                break;
            case 2:
                button.setText("关注了我");
                button.setTextColor(0xff262626);
                break;
            case 3:
                button.setText("相互关注");
                button.setTextColor(0xffffc000);
                break;
            // Any code outside 1 to 3, including 0 and negatives, shows the follow action.
            default:
                button.setText("+关注");
                button.setTextColor(0xff262626);
                break;
        }
    }
}
