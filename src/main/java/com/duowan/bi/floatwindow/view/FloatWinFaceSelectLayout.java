/*
 * Wraps a list of user face groups with a close button; the AttributeSet constructor inflates the
 * layout and attaches a FloatWinUserFaceSelectAdapter, and the other methods forward to that
 * adapter or button. setData, getFaceList and the listener setters rely on the adapter and button
 * that only that constructor creates.
 */
package com.duowan.bi.floatwindow.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.duowan.bi.R;
import com.duowan.bi.entity.FaceGroupRsp;
import com.duowan.bi.floatwindow.adapter.FloatWinUserFaceSelectAdapter;
import com.duowan.biger.BiBaseListView;

import java.util.ArrayList;
import java.util.List;

public class FloatWinFaceSelectLayout  extends RelativeLayout implements View.OnClickListener {

    private BiBaseListView listView;
    /**
     * Public, so callers may also reach the close view directly.
     */
    public View closeButton;
    private FloatWinUserFaceSelectAdapter adapter;

    public FloatWinFaceSelectLayout(Context context) {
        super(context);
    }

    public List<FaceGroupRsp> getFaceList(){
        return adapter.getItems();
    }

    public void setData(ArrayList<FaceGroupRsp> data){
        // Null or empty input clears the list; otherwise the adapter's addAll gets the data with
        // its flag set to true.
        if(data == null || data.size() == 0){
            adapter.clear();
        }else {
            adapter.addAll(data, true);
        }
    }

    public void setOnCloseClickListener(View.OnClickListener listener){
        closeButton.setOnClickListener(listener);
    }

    public void setOnFaceSelectedListener(FloatWinUserFaceSelectAdapter.OnFaceSelectedListener listener){
        adapter.setFaceSelectedListener(listener);
    }

    public FloatWinFaceSelectLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.float_window_face_select_layout, this);
        listView = (BiBaseListView) findViewById(R.id.face_select_listview);
        closeButton = findViewById(R.id.btn_close_face_select);
        adapter = new FloatWinUserFaceSelectAdapter(context, listView);
        listView.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
    }
}
