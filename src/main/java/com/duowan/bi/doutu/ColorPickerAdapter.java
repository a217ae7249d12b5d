/*
 * Shows a grid of colour swatches and tracks which one is selected. There are two palettes: a
 * plain one of nine colours, and a "with none" one that puts a fully transparent entry first. The
 * `mode` field chooses the palette in `getCount`, `getItem` and `getView`. `setMode` and
 * `setSelectedIndex` update shared state and then call `notifyDataSetChanged`, so visible cells
 * are rebound.
 */
package com.duowan.bi.doutu;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.duowan.bi.R;

public class ColorPickerAdapter extends BaseAdapter {

    /**
     * Parallel to `colorDrawables` by index: `getItem` returns the colour at a position and
     * `getView` draws the drawable at the same position.
     */
    public static final int[] colorValues = new int[]{
            0xffffffff,         // 选择字色底色
            0xff000000,
            0xffff4948,
            0xffff7d3e,
            0xffffdd46,
            0xff3fde82,
            0xff4fe7f2,
            0xff6cb0ff,
            0xffbd8cff
    };

    public static final int[] colorDrawables = new int[]{
            R.drawable.doutu_color_1, // 选择字色底色
            R.drawable.doutu_color_2,
            R.drawable.doutu_color_3,
            R.drawable.doutu_color_4,
            R.drawable.doutu_color_5,
            R.drawable.doutu_color_6,
            R.drawable.doutu_color_7,
            R.drawable.doutu_color_8,
            R.drawable.doutu_color_9
    };

    /**
     * Prepends an entry with alpha 0 and shifts the other nine colours up by one, so index n+1
     * here matches index n in `colorValues`.
     */
    public static final int[] colorValuesWithNone = new int[]{
            0x00000000,             // 添加无色底色
            0xffffffff,
            0xff000000,
            0xffff4948,
            0xffff7d3e,
            0xffffdd46,
            0xff3fde82,
            0xff4fe7f2,
            0xff6cb0ff,
            0xffbd8cff
    };

    /**
     * Parallel to `colorValuesWithNone`: position 0 reuses the first drawable, and only the
     * transparent tag shown in `getView` tells it apart from position 1.
     */
    public static final int[] colorDrawablesWithNone = new int[]{
            R.drawable.doutu_color_1, // 添加无色底色
            R.drawable.doutu_color_1,
            R.drawable.doutu_color_2,
            R.drawable.doutu_color_3,
            R.drawable.doutu_color_4,
            R.drawable.doutu_color_5,
            R.drawable.doutu_color_6,
            R.drawable.doutu_color_7,
            R.drawable.doutu_color_8,
            R.drawable.doutu_color_9
    };

    private int selectedIndex = 0;
    /**
     * Only mode 0 uses the plain arrays; any other value uses the "with none" arrays in
     * `getCount`, `getItem` and the tag logic.
     */
    private int mode = 0;   //0: 表示有底色. 1: 表示有无底色
    private Context context;

    public ColorPickerAdapter(Context context) {
        this.context = context;
    }

    /**
     * The selected index is not reset here, so after switching from 10 entries to 9, a
     * `selectedIndex` of 9 highlights no cell.
     */
    public void setMode(int mode) {
        this.mode = mode;
        notifyDataSetChanged();
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mode == 0 ? colorValues.length : colorValuesWithNone.length;
    }

    @Override
    public Integer getItem(int position) {
        return mode == 0 ? colorValues[position] : colorValuesWithNone[position];
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rootView = convertView;
        // A recycled `convertView` keeps its old tag and marker visibility, so every branch below
        // sets both explicitly.
        if (rootView == null) {
            rootView = LayoutInflater.from(context).inflate(R.layout.doutu_color_item, parent, false);
        }

        View tagView = rootView.findViewById(R.id.doutu_transparent_tag);
        ImageView ivBg = rootView.findViewById(R.id.doutu_color_bg);

        if (mode == 0) {
            tagView.setVisibility(View.GONE);
            ivBg.setImageResource(colorDrawables[position]);
        } else {
            if (position == 0) {
                tagView.setVisibility(View.VISIBLE);
            } else {
                tagView.setVisibility(View.GONE);
            }
            ivBg.setImageResource(colorDrawablesWithNone[position]);
        }

        View selTag = rootView.findViewById(R.id.doutu_color_sel_tag);

        TextView textView = rootView.findViewById(R.id.tv);
        textView.setText("p: " + position);

        // In mode 1, the transparent entry at position 0 never shows the selection marker, even
        // when it is selected.
        if (position == selectedIndex) {
            selTag.setVisibility(View.VISIBLE);
            if (mode == 1 && position == 0) {
                selTag.setVisibility(View.GONE);
            }
        } else {
            selTag.setVisibility(View.GONE);
        }

        return rootView;
    }
}
