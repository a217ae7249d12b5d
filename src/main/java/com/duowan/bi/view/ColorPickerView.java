/*
 * Draws round colour swatches in a GridLayout and rebuilds every cell from scratch when the
 * colours, grid size or selection change. The swatch equal to the selected colour gets a thick
 * gold ring, the rest a 1 px grey ring. A tap selects that colour, which rebuilds the grid, and
 * then tells the listener. Only the first rows × columns colours are shown.
 */
package com.duowan.bi.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridLayout;

/**
 * A grid of colours (rows x columns); a tap selects one and tells the listener.
 */
public class ColorPickerView extends GridLayout {
    /**
     * Holds 15 entries, filling the default 3 × 5 grid exactly.
     */
    public static final int[] TEXT_COLORS = {
            Color.BLACK, Color.WHITE, 0xffff3b30, 0xffff9500, 0xffffcc00, 0xff4cd964, 0xff5ac8fa,
            0xff007aff, 0xff5856d6, 0xffff2d55, 0xff8e8e93, 0xff795548, 0xffe91e63, 0xff009688, 0xff3f51b5};
    /**
     * Also 15 entries, so it fills the default grid when passed to setColorList.
     */
    public static final int[] BG_COLORS = {
            Color.TRANSPARENT, Color.WHITE, Color.BLACK, 0xffffcdd2, 0xffffe0b2, 0xfffff9c4, 0xffc8e6c9, 0xffb3e5fc,
            0xffbbdefb, 0xffd1c4e9, 0xfff8bbd0, 0xffcfd8dc, 0xffd7ccc8, 0xffb2dfdb, 0xffc5cae9};

    public interface OnColorSelectedListener {
        void onColorSelected(ColorPickerView colorView, int color);
    }

    private int[] colors = TEXT_COLORS;
    private int rows = 3;
    private int columns = 5;
    /**
     * Selection is matched by value, so a colour listed twice gets two rings and a colour not in
     * the list gets none.
     */
    private int selectedColor = TEXT_COLORS[0];
    private OnColorSelectedListener listener;

    public ColorPickerView(Context context) {
        this(context, null);
    }

    public ColorPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        build();
    }

    public void setColorList(int[] colors) {
        // The array is read as given; a null array throws in build() when its length is read.
        this.colors = colors;
        build();
    }

    public void setGridSize(int rows, int columns) {
        this.rows = rows;
        this.columns = columns;
        build();
    }

    public void configure(int rows, int columns) {
        setGridSize(rows, columns);
    }

    public void setOnColorSelectedListener(OnColorSelectedListener listener) {
        this.listener = listener;
    }

    public void setSelectedColor(int color) {
        selectedColor = color;
        build();
    }

    public int getSelectedColor() {
        return selectedColor;
    }

    private void build() {
        removeAllViews();
        setRowCount(rows);
        setColumnCount(columns);
        // Cells are 32 dp and the margin is an eighth of that, e.g. density 3.0 gives 96 px cells
        // with 12 px margins, and the selected ring is the same 12 px wide.
        int size = (int) (32 * getResources().getDisplayMetrics().density);
        int margin = size / 8;
        // Stops at the shorter of the list and the grid, e.g. 15 colours in a 2 × 5 grid show only
        // the first 10.
        for (int i = 0; i < colors.length && i < rows * columns; i++) {
            final int color = colors[i];
            View cell = new View(getContext());
            GradientDrawable drawable = new GradientDrawable();
            drawable.setShape(GradientDrawable.OVAL);
            drawable.setColor(color);
            drawable.setStroke(color == selectedColor ? margin : 1, color == selectedColor ? 0xffffca2b : 0xffdddddd);
            cell.setBackground(drawable);
            LayoutParams params = new LayoutParams();
            params.width = size;
            params.height = size;
            params.setMargins(margin, margin, margin, margin);
            cell.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The selection and grid change before the listener runs, so
                    // getSelectedColor() inside the listener already returns the new colour.
                    setSelectedColor(color);
                    if (listener != null) {
                        listener.onColorSelected(ColorPickerView.this, color);
                    }
                }
            });
            addView(cell, params);
        }
    }
}
