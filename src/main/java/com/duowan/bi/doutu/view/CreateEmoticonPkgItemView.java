/*
 * Builds one grid cell from four full-size layers stacked in a frame, and bindData switches it
 * between the add cell and a picture cell. For a picture, the local file is shown cropped to fill
 * the cell. A dimmed overlay shows upload progress or failure, picked by state. A corner delete
 * button reports the bound position to the listener. Each bind sets the visibility of the plus,
 * the overlay and the delete button again, so a cell bound a second time keeps nothing shown for
 * its last data.
 */
package com.duowan.bi.doutu.view;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.duowan.bi.R;
import com.duowan.bi.doutu.bean.EmoticonPkgBean;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.view.SimpleDraweeView;

import java.io.File;

/**
 * One cell of the grid of pictures being added to a package: the add cell ("+"), or a picture
 * with its upload state and a delete button.
 */
public class CreateEmoticonPkgItemView extends FrameLayout {

    public interface OnEmoticonClickListener {
        void onAddClick();

        /** position counts the add cell as 0. */
        void onDeleteClick(int position);
    }

    /**
     * Children are added in the order picture, plus sign, state overlay, delete button, so each
     * later one draws over the ones before it.
     */
    private final SimpleDraweeView imageView;
    private final TextView addView;
    private final TextView stateView;
    private final ImageView deleteView;

    public CreateEmoticonPkgItemView(Context context) {
        this(context, null);
    }

    public CreateEmoticonPkgItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(0xfff2f2f2);
        imageView = new SimpleDraweeView(context);
        imageView.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.CENTER_CROP);
        addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        addView = new TextView(context);
        addView.setText("+");
        addView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 36);
        addView.setTextColor(0xffbbbbbb);
        addView.setGravity(Gravity.CENTER);
        addView(addView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        stateView = new TextView(context);
        stateView.setTextColor(0xffffffff);
        stateView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        stateView.setGravity(Gravity.CENTER);
        stateView.setBackgroundColor(0x80000000);
        addView(stateView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        deleteView = new ImageView(context);
        deleteView.setImageResource(R.drawable.sticker_ic_delete);
        // Converts 22 dp to pixels: at density 3 the button is 66 by 66 px, pinned to the top end
        // corner.
        int size = (int) (22 * getResources().getDisplayMetrics().density);
        addView(deleteView, new LayoutParams(size, size, Gravity.TOP | Gravity.END));
    }

    public void bindData(EmoticonPkgBean data, final int position, final OnEmoticonClickListener listener) {
        // A null bean is drawn as the add cell too. The picture is cleared first so that a cell
        // which showed one before does not keep it under the plus.
        if (data == null || data.isAddEntry()) {
            imageView.setImageURI((Uri) null);
            addView.setVisibility(VISIBLE);
            stateView.setVisibility(GONE);
            deleteView.setVisibility(GONE);
            return;
        }
        addView.setVisibility(GONE);
        imageView.setImageURI(Uri.fromFile(new File(data.path)));
        // State 2 shows progress as text, so progress 40 gives "40%". State 3 shows a failure
        // label, and any other state hides the overlay.
        switch (data.state) {
            case 2:
                stateView.setVisibility(VISIBLE);
                stateView.setText(data.progress + "%");
                break;
            case 3:
                stateView.setVisibility(VISIBLE);
                stateView.setText("上传失败");
                break;
            default:
                stateView.setVisibility(GONE);
                break;
        }
        // A picture being uploaded or already uploaded stays.
        boolean deletable = data.state == 1 || data.state == 3;
        deleteView.setVisibility(deletable ? VISIBLE : GONE);
        // A new listener is set on each bind, so a click reports the position of the latest bind.
        // With a null listener the click does nothing.
        deleteView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onDeleteClick(position);
                }
            }
        });
    }
}
