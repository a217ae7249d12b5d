/*
 * Holds the photo wall's picture list and redraws all tiles from it after each change. Removal can
 * be refused: with a delete listener set, the × hands the path and a callback to the host, and the
 * picture goes only if the callback receives true; without a listener it goes at once. The add
 * tile is always shown, with no limit, and passes its tap to this view's performClick, so the host
 * handles adding through an ordinary click listener.
 */
package com.duowan.bi.square.view;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dralavo.commonutil.util.Method;
import com.duowan.bi.view.DensityUtil2;
import com.facebook.drawee.view.SimpleDraweeView;

import java.io.File;
import java.util.ArrayList;

/**
 * The photo wall being edited: its pictures (remote urls or local files; the × on one asks the
 * host through the delete listener and removes it when the host agrees) and an add tile whose tap
 * reaches the view's own click listener.
 */
public class SubmissionAddPictureView extends LinearLayout {
    private final ArrayList<String> pictures = new ArrayList<>();
    private Activity activity;
    private Method.Func2<String, Method.Func1<Boolean, Void>, Void> onPicDelListener;

    public SubmissionAddPictureView(Context context) {
        this(context, null);
    }

    public SubmissionAddPictureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        refresh();
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public void setOnPicDelListener(Method.Func2<String, Method.Func1<Boolean, Void>, Void> listener) {
        this.onPicDelListener = listener;
    }

    /** Adds the pictures to those shown. */
    public void setPictureList(ArrayList<String> pictureList) {
        if (pictureList != null) {
            // Appends rather than replaces: calling it twice with the same two urls shows four
            // tiles.
            pictures.addAll(pictureList);
        }
        refresh();
    }

    public ArrayList<String> getPictures() {
        // A copy, so changes to it do not reach the tiles.
        return new ArrayList<>(pictures);
    }

    private void refresh() {
        removeAllViews();
        int side = DensityUtil2.dp2px(70);
        for (int i = 0; i < pictures.size(); i++) {
            final String path = pictures.get(i);
            FrameLayout itemView = new FrameLayout(getContext());
            SimpleDraweeView picView = new SimpleDraweeView(getContext());
            // Paths starting with http load as remote uris; anything else is treated as a local
            // file path.
            picView.setImageURI(path.startsWith("http") ? Uri.parse(path) : Uri.fromFile(new File(path)));
            itemView.addView(picView, new FrameLayout.LayoutParams(side, side));
            TextView deleteView = new TextView(getContext());
            deleteView.setText("×");
            deleteView.setGravity(Gravity.CENTER);
            deleteView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    deletePicture(path);
                }
            });
            int deleteSide = DensityUtil2.dp2px(20);
            itemView.addView(deleteView, new FrameLayout.LayoutParams(deleteSide, deleteSide, Gravity.TOP | Gravity.RIGHT));
            addView(itemView, new LayoutParams(side, side));
        }
        TextView addView = new TextView(getContext());
        addView.setText("+");
        addView.setGravity(Gravity.CENTER);
        addView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Fires the OnClickListener set on this view itself, if the host set one.
                performClick();
            }
        });
        addView(addView, new LayoutParams(side, side));
    }

    private void deletePicture(final String path) {
        if (onPicDelListener == null) {
            pictures.remove(path);
            refresh();
            return;
        }
        // The host may answer later; the path is then removed by value from the list as it stands
        // at that time.
        onPicDelListener.invoke(path, new Method.Func1<Boolean, Void>() {
            @Override
            public Void invoke(Boolean deleted) {
                // A null or false answer leaves the wall as it was, and the null check avoids
                // unboxing a null Boolean.
                if (deleted != null && deleted) {
                    pictures.remove(path);
                    refresh();
                }
                return null;
            }
        });
    }
}
