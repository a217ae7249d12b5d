/*
 * Provides the bottom editing panel with three tabs: background color, text color and preset text.
 * The two color tabs share a single color list, and opening either one loads its stored index and
 * a mode into the shared adapter. Text changes reach the host through textChangeListener. A tapped
 * color is applied only if colorSelectListener returns true. The delete button clears the text and
 * then calls delClickListener. The editEnabled flag gates taps, list picks and text callbacks, and
 * the setters for colorSelectListener and delClickListener must run before a color pick or a
 * delete tap, because both are invoked without a null check.
 */
package com.duowan.bi.doutu.view;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.duowan.bi.R;
import com.duowan.bi.doutu.ColorPickerAdapter;
import com.duowan.bi.doutu.DoutuTextAdapter;
import com.duowan.bi.net.ProtoCallback2;
import com.duowan.bi.net.ProtoRequest;
import com.duowan.bi.net.ProtoRequest2;
import com.duowan.bi.net.ProtoResponse;
import com.duowan.bi.proto.StorageDouTuListIdRequest;
import com.duowan.bi.view.HorizontalListView;
import com.funbox.lang.wup.CachePolicy;
import com.dralavo.commonutil.util.Method;
import com.dralavo.commonutil.util.LogUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class DoutuEditBottomOperateLayout extends LinearLayout implements

        View.OnClickListener {
    private RelativeLayout bgColorButton;
    private RelativeLayout textColorButton;
    private RelativeLayout docTextButton;
    private HorizontalListView colorListView;
    private ColorPickerAdapter colorAdapter;
    private DoutuTextAdapter adapter;
    /**
     * Index of the chosen text color in the shared color list, restored whenever the text color
     * tab opens.
     */
    private int selectedColorIndex = 1;
    /**
     * Index into ColorPickerAdapter.colorValuesWithNone; setDoutuTexts resets it from fthumbCut.
     */
    private int bgColorIndex = 0;
    /**
     * Called with a mode (2 for background, 1 for text) and the picked color, and returns whether
     * the pick is accepted.
     */
    private Method.Func2<Integer, Integer, Boolean> colorSelectListener;
    private DouTuEditText editText;
    private View.OnClickListener delClickListener;
    private View delButton;
    private View textLayout;
    private ListView textListView;
    private View footerView;
    private boolean editEnabled = true;
    private Method.Func1<String, Void> textChangeListener;

    public DoutuEditBottomOperateLayout(Context context) {
        this(context, null);
    }

    /**
     * setText fires the text watcher, so programmatic changes also reach textChangeListener while
     * editing is enabled. The cursor is then placed at the end of the text.
     */
    private void setCurrDoutuTxt(String txt) {
        editText.setText(txt);
        if (!TextUtils.isEmpty(txt)) {
            editText.setSelection(txt.length());
        }
    }


    /**
     * 获取当前背景色
     */
    public int getCurrBgColor() {
        return ColorPickerAdapter.colorValuesWithNone[bgColorIndex];
    }

    /**
     * 获取输入的文本
     */
    public String getCurrInput() {
        return editText.getText().toString();
    }

    @Override
    public void onClick(View v) {
        // When editing is disabled, every tap is ignored, including delete and taps relayed by
        // setTabTextSelected or selectTab.
        if (!editEnabled) {
            return;
        }

        // Both color tabs reuse colorListView. The adapter gets mode 1 for background and 0 for
        // text, plus that tab's own saved index.
        if (v == bgColorButton) {
            resetTabs();
            selectTab(bgColorButton);
            textLayout.setVisibility(View.GONE);
            colorListView.setVisibility(View.VISIBLE);
            colorAdapter.setSelectedIndex(bgColorIndex);
            colorAdapter.setMode(1);
            MobclickAgent.onEvent(getContext(), "dtEditBgColorClick");
        } else if (v == textColorButton) {
            resetTabs();
            selectTab(textColorButton);
            textLayout.setVisibility(View.GONE);
            colorListView.setVisibility(View.VISIBLE);
            colorAdapter.setSelectedIndex(selectedColorIndex);
            colorAdapter.setMode(0);
            MobclickAgent.onEvent(getContext(), "dtEditTxtColorClick");
        } else if (v == docTextButton) {
            resetTabs();
            selectTab(docTextButton);
            textLayout.setVisibility(View.VISIBLE);
            colorListView.setVisibility(View.GONE);
        } else if (v == delButton) {
            // The text is cleared before the host is told, so textChangeListener sees the empty
            // text first.
            setCurrDoutuTxt("");
            delClickListener.onClick(v);
        }
    }

    /**
     * 是否可以编辑
     *
     * @param enabled
     */
    public void setEditEnable(boolean enabled) {
        // TYPE_NULL stops keyboard input, while editEnabled also blocks the list and tab handlers.
        this.editEnabled = enabled;
        if (enabled) {
            editText.setInputType(InputType.TYPE_CLASS_TEXT);
        } else {
            editText.setInputType(InputType.TYPE_NULL);
        }
    }

    public void setOnColorSelectListener(Method.Func2<Integer, Integer, Boolean> colorSelectListener) {
        this.colorSelectListener = colorSelectListener;
    }


    public void setOnDoutuTxtDelListener(OnClickListener listener) {
        this.delClickListener = listener;
    }

    /**
     * doutu文本编辑改变监听
     *
     * @param textChangeListener
     */
    public void setOnTextChangeListener(Method.Func1<String, Void> textChangeListener) {
        this.textChangeListener = textChangeListener;
    }

    /**
     * 设置选中文字Tab
     *
     * @param sel
     */
    public void setTabTextSelected(boolean sel) {
        // performClick goes through onClick and only runs if the text tab is not already selected.
        // The later setSelected(sel) still applies even when editing is disabled. With sel false,
        // this only unselects the tab; the text panel and indicator stay as they were.
        if (sel && !docTextButton.isSelected()) {
            docTextButton.performClick();
        }
        docTextButton.setSelected(sel);
    }

    /**
     * 设置Tab栏visibility
     *
     * @param visibility
     */
    public void setTabVisibility(int visibility) {
        // Hides the tab bar and the text list, but leaves the color list and the edit box as they
        // are.
        findViewById(R.id.doutu_edit_operate_layout).setVisibility(visibility);
        textListView.setVisibility(visibility);
    }

    public DoutuEditBottomOperateLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public void setDoutuTexts(int fthumbCut, List<String> mFDoutuTxtLst) {
        // An fthumbCut of 2 picks background index 1, and any other value picks 0. The adapter
        // only shows this choice the next time the background tab opens.
        bgColorIndex = (fthumbCut == 2) ? 1 : 0;

        adapter = new DoutuTextAdapter(getContext(), mFDoutuTxtLst);
        textListView.setAdapter(adapter);
        if (mFDoutuTxtLst != null && mFDoutuTxtLst.size() > 0) {
            String defText = mFDoutuTxtLst.get(0);
            // An empty first entry falls back to the default text resource.
            defText = TextUtils.isEmpty(defText) ? getResources().getString(
                    R.string.doutu_edit_default_text) : defText;
            setCurrDoutuTxt(defText);
            footerView.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the footer's space while the list is empty.
            footerView.setVisibility(View.INVISIBLE);
            setCurrDoutuTxt(getResources().getString(R.string.doutu_edit_default_text));
        }
    }


    /**
     * Unchecked generic cast, so a wrong target type fails only where the result is used.
     */
    protected <T> T findView(int id) {
        return (T) this.findViewById(id);
    }

    /**
     * 重置Tabs
     */
    private void resetTabs() {
        // Child 1 of each tab is treated as its selection indicator, so each tab layout must keep
        // the indicator as its second child.
        textColorButton.setSelected(false);
        docTextButton.setSelected(false);
        bgColorButton.setSelected(false);

        textColorButton.getChildAt(1).setVisibility(INVISIBLE);
        docTextButton.getChildAt(1).setVisibility(INVISIBLE);
        bgColorButton.getChildAt(1).setVisibility(INVISIBLE);
    }

    /**
     * 选中Tab
     *
     * @param tab
     */
    private void selectTab(RelativeLayout tab) {
        tab.setSelected(true);
        tab.getChildAt(1).setVisibility(VISIBLE);
    }

    /**
     * Opens tab index (0 background color, 1 text color, 2 text) as a tap does; a text that is not
     * null becomes the current input.
     */
    public void selectTab(int index, String text) {
        // Index 0 is background color, 1 is text color and 2 is text; any other index throws
        // ArrayIndexOutOfBoundsException. The text is still set when editing is disabled, even
        // though the tab switch is ignored.
        RelativeLayout[] tabs = {bgColorButton, textColorButton, docTextButton};
        onClick(tabs[index]);
        if (text != null) {
            setCurrDoutuTxt(text);
        }
    }

    /**
     * Sends the request over the network only, without caching, and only logs the result code.
     */
    public void sendStorageRequest(String sMsg,String listId) {
        StorageDouTuListIdRequest request = new StorageDouTuListIdRequest(listId,sMsg);
        this.sendRequest(new ProtoCallback2() {
            @Override
            public void onResponse(ProtoResponse response) {
                LogUtil.log( "ret: " + response.resultCode);
            }
        }, CachePolicy.ONLY_NET, request);
    }

    protected void sendRequest (
            ProtoCallback2 callback,
            CachePolicy policy,
            ProtoRequest2 request
    ) {
        ProtoRequest.create(hashCode(), request).execute(policy,callback);
    }

    private void init(Context context) {
        // The layout is attached to this view so that the findView lookups below can find its
        // children.
        LayoutInflater.from(context).inflate(R.layout.doutu_edit_bottom_operate_layout, this,
                true);
        bgColorButton = (RelativeLayout) findView(R.id.btn_bg_color);
        textColorButton = (RelativeLayout) findView(R.id.btn_text_color);
        docTextButton = (RelativeLayout) findView(R.id.btn_doutu_text);

        textLayout = (View) findView(R.id.doutu_text_layout);
        delButton = (View) findView(R.id.btn_del_doutu_txt);
        editText = (DouTuEditText) findView(R.id.doutu_text_et);
        textListView = (ListView) findView(R.id.doutu_text_list);

        colorListView = (HorizontalListView) findView(R.id.doutu_edit_color_sel_hlv);
        textListView.setEmptyView(findViewById(R.id.empty_view));
        // The panel starts with an empty text list, so the empty view shows until setDoutuTexts
        // supplies entries.
        adapter = new DoutuTextAdapter(getContext(), null);
        textListView.setAdapter(adapter);
        colorAdapter = new ColorPickerAdapter(getContext());
        colorListView.setAdapter(colorAdapter);

        footerView = LayoutInflater.from(context).inflate(R.layout.no_more_data_footer, null);
        // A clickable footer takes its own taps, so they do not reach the list's item click
        // handler.
        footerView.setClickable(true);
        textListView.addFooterView(footerView);

        bgColorButton.setOnClickListener(this);
        textColorButton.setOnClickListener(this);
        docTextButton.setOnClickListener(this);
        delButton.setOnClickListener(this);

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!editEnabled) {
                    return;
                }
                if (textChangeListener != null) {
                    textChangeListener.invoke(s.toString());
                }
            }
        });
        textListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                if (!editEnabled) {
                    return;
                }
                // The footer sits after the items, so list positions match adapter positions.
                adapter.setSelectedPosition(position);
                String str = adapter.getItem(position);
                setCurrDoutuTxt(str);
            }

        });

        colorListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                if (!editEnabled) {
                    return;
                }
                // The listener's mode (2 or 1) differs from the adapter's mode (1 or 0), and the
                // text color is used whenever the background tab is not selected.
                final int mode = bgColorButton.isSelected() ? 2 : 1;
                // A false return leaves both the adapter selection and the stored index unchanged.
                if (colorSelectListener.invoke(mode, colorAdapter.getItem(position))) {
                    colorAdapter.setSelectedIndex(position);
                    if (mode == 2) {
                        bgColorIndex = position;// 选中背景颜色 ！！！
                    } else if (mode == 1) {
                        selectedColorIndex = position;// 选中文字颜色 ！！！
                        // The analytics value comes from colorValues, not from
                        // colorValuesWithNone, which getCurrBgColor uses.
                        MobclickAgent.onEvent(getContext(), "DoutuEditTxtColItemSelEvent", String.valueOf(ColorPickerAdapter.colorValues[selectedColorIndex]));
                    }
                }
            }
        });
    }
}
