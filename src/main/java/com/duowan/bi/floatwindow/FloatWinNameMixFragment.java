/*
 * Manages the user name for name-based templates in the float window. A text view shows the
 * current name, and a row of chips shows other stored names kept in FaceObjImg. Picking a chip,
 * receiving a CreateNameEvent or clearing the input updates the stored names, the chip row and the
 * pager adapter's user name. The pager always has the same two tabs. createView must run first,
 * because it assigns the views and registers with EventBus; onDestroy unregisters.
 * updateInputWidth lets the input wrap its content while chips are present and stretch to nearly
 * the full screen when the row is empty.
 */
package com.duowan.bi.floatwindow;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.duowan.bi.R;
import com.duowan.bi.ebevent.CreateNameEvent;
import com.duowan.bi.entity.FaceObjImg;
import com.duowan.bi.entity.FaceTemplateCategory;
import com.duowan.bi.floatwindow.adapter.FloatWinNamePagerAdapter;
import com.duowan.bi.floatwindow.view.FloatWinNameCandidateLayout;
import com.duowan.bi.floatwindow.view.FloatWinWeixinShareTipsView;
import com.duowan.bi.utils.ScreenUtil;
import com.duowan.bi.utils.StatisticsUtil2;
import com.flyco.tablayout.SlidingTabLayout;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class FloatWinNameMixFragment extends FloatWindowBaseFragment implements View.OnClickListener {
    private TextView nameInputView;
    private LinearLayout nameLayout;
    private View clearNameBtn;
    private SlidingTabLayout tabLayout;
    private ViewPager viewPager;
    private FloatWinNamePagerAdapter pagerAdapter;
    private View nameInputLayout;
    private FloatWinWeixinShareTipsView weixinShareTipsView;

    /**
     * Stores the flag as a Serializable under "ext_resume"; nothing in this class reads it back.
     */
    public static FloatWindowBaseFragment createWithResume(boolean resume) {
        FloatWinNameMixFragment floatWinNameFragment = new FloatWinNameMixFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("ext_resume", resume);
        floatWinNameFragment.setArguments(bundle);
        return floatWinNameFragment;
    }

    /**
     * Before replacing the shown name, a non-empty previous name is inserted as a chip at the
     * front of the row: 30dp high with a 10dp right margin. The new name then goes to the text
     * view and the pager adapter.
     */
    private void showName(String name) {
        String lastName = nameInputView.getText().toString();
        if (!TextUtils.isEmpty(lastName)) {
            LinearLayout.LayoutParams marginRight = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    ScreenUtil.dip2px(getActivity(), 30.0F));
            marginRight.rightMargin = ScreenUtil.dip2px(getActivity(), 10.0F);
            addNameView(0, lastName, marginRight);
        }
        nameInputView.setText(name);
        pagerAdapter.setUserName(name);

        // TextUtils.isEmpty treats null as empty, which is why the clear button can pass null
        // here.
        if (TextUtils.isEmpty(name)) {
            clearNameBtn.setVisibility(View.INVISIBLE);
        } else {
            clearNameBtn.setVisibility(View.VISIBLE);
        }

        //名字过多时移除最后一个
        if (nameLayout.getChildCount() >= 8 && !TextUtils.isEmpty(nameInputView.getText())) {
            nameLayout.removeViewAt(nameLayout.getChildCount() - 1);
        }
    }

    /**
     * Rebuilds the whole row from the stored candidate list in its order. The input wraps its
     * content when any candidates exist and stretches to full width when there are none.
     */
    private void loadCandidateNames() {
        ArrayList<String> nameList = FaceObjImg.getCandidateUserNameList();
        nameLayout.removeAllViews();
        if (nameList.size() > 0) {
            updateInputWidth(true);
            LinearLayout.LayoutParams marginRight = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    ScreenUtil.dip2px(getActivity(), 30.0F));
            marginRight.rightMargin = ScreenUtil.dip2px(getActivity(), 10.0F);
            for (String name : nameList) {
                addCandidateView(name, marginRight);
            }
        } else {
            updateInputWidth(false);
        }
    }

    @Override
    protected void initViews() {
        nameInputView.setOnClickListener(this);
        clearNameBtn.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        ArrayList<FaceTemplateCategory> categories = new ArrayList<>();
        // Two fixed tabs; the first argument is each category's key.
        categories.add(new FaceTemplateCategory("NameListData", "名字表情包"));
        categories.add(new FaceTemplateCategory("MaterialListData", "装逼素材"));
        pagerAdapter = new FloatWinNamePagerAdapter(getChildFragmentManager(), categories);
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setViewPager(viewPager);

        String lastName = FaceObjImg.getLastUserName();
        // The input starts empty, so no chip is pushed here. loadCandidateNames then clears the
        // row anyway and rebuilds it from storage.
        showName(lastName);

        loadCandidateNames();
    }

    @Override
    public void onClick(View v) {
        if (v == nameInputView) {
            showToast("frag_create");
        } else if (v == clearNameBtn) {
            // Clearing pushes the shown name, if there is one, into the chip row. It also blanks
            // the stored last name and keeps the input at wrap-content width.
            String name = null;
            showName(name);
            FaceObjImg.setLastUserName("");
            updateInputWidth(true);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onEventMainThread(CreateNameEvent event) {
        StatisticsUtil2.onEvent("FWCreateMixNameSuccess");
        //名字列表中点击已经存在的名字
        boolean nameExist = false;
        for (int i = 0; i < nameLayout.getChildCount(); i++) {
            FloatWinNameCandidateLayout candidateLayout = (FloatWinNameCandidateLayout) nameLayout.getChildAt(i);
            if (event.name.equals(candidateLayout.getName())) {
                candidateLayout.performClick();
                nameExist = true;
                break;
            }
        }

        //名字输入栏，名字存在
        if (nameInputView.getText().toString().equals(event.name)) {
            nameExist = true;
        }

        if (!nameExist) {
            FaceObjImg.updateUserName(event.name);
            FaceObjImg.setLastUserName(event.name);
            boolean hasName = true;
            // The input wraps its content only when more than one name is stored, so other names
            // can appear as chips. With the very first name the size is 1 and the input stays full
            // width.
            if(FaceObjImg.getAllUserName().size() > 1) {
                hasName = true;
            }else {
                hasName = false;
            }
            updateInputWidth(hasName);
            showName(event.name);
        }
    }

    @Override
    public void refreshContent() {

    }

    @Override
    protected View createView(LayoutInflater inflater) {
        View contentView = inflater.inflate(R.layout.float_win_name_mix_fragment, null);
        loadingBar = (ProgressBar) contentView.findViewById(R.id.loading_pb);
        tabLayout = (SlidingTabLayout) contentView.findViewById(R.id.category_tablayout);
        viewPager = (ViewPager) contentView.findViewById(R.id.doutu_viewpager);
        nameInputView = (TextView) contentView.findViewById(R.id.name_input_tv);
        nameLayout = (LinearLayout) contentView.findViewById(R.id.name_layot);
        clearNameBtn = contentView.findViewById(R.id.btn_clear_name_input);
        nameInputLayout = contentView.findViewById(R.id.name_input_layout);
        weixinShareTipsView = contentView.findViewById(R.id.weixin_share_tips_view);
        // Passes 1000 as the tips view's delay; onReload shows the tips.
        weixinShareTipsView.setDelay(1000);


        EventBus.getDefault().register(this);
        return contentView;
    }

    @Override
    public void onReload() {
        weixinShareTipsView.show();
    }

    private View.OnClickListener delClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The delete control is a direct child of its chip, so the parent is the chip whose
            // name is removed from storage and from the row.
            String delName = ((FloatWinNameCandidateLayout) v.getParent()).getName();
            FaceObjImg.delUserName(delName);

            //删除了输入框中的名字
            if (nameInputView.getText().toString().equals(delName)) {
                nameInputView.setText("");
            }
            nameLayout.removeView((FloatWinNameCandidateLayout) v.getParent());
            // Width follows whether any chips remain after the removal.
            updateInputWidth(nameLayout.getChildCount() > 0);
            StatisticsUtil2.onEvent("FWRecentNameItemDel");
        }
    };

    private void addCandidateView(String name, LinearLayout.LayoutParams params) {
        addNameView(-1, name, params);
    }

    /**
     * An index of 0 or more inserts the chip at that position, and 0 puts it at the front; -1
     * appends it at the end.
     */
    private void addNameView(int index, String name, LinearLayout.LayoutParams params) {
        FloatWinNameCandidateLayout candidateLayout = new FloatWinNameCandidateLayout(getActivity());
        candidateLayout.setName(name);
        candidateLayout.setOnClickListener(candidateClickListener);
        candidateLayout.setOnDelClickListener(delClickListener);
        if (index >= 0) {
            nameLayout.addView(candidateLayout, index, params);
        } else {
            nameLayout.addView(candidateLayout, params);
        }
    }

    private View.OnClickListener candidateClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The chip is removed before showName, which then pushes the previously shown name in
            // as a new front chip, so the clicked name moves from the row into the input. Width is
            // recomputed only when the input was empty, because otherwise showName replaces the
            // removed chip.
            nameLayout.removeView(v);
            if (nameInputView.getText().toString().equals("")) {
                updateInputWidth(nameLayout.getChildCount() > 0);
            }

            String name = ((FloatWinNameCandidateLayout) v).getName();
            FaceObjImg.updateUserName(name);
            FaceObjImg.setLastUserName(name);
            showName(name);
            StatisticsUtil2.onEvent("FWRecentNameItemClick");
        }
    };

    /**
     * true gives wrap-content width. false gives the screen width minus 20dp.
     */
    public void updateInputWidth(boolean hasName) {
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) nameInputLayout.getLayoutParams();
        if (hasName) {
            int width = LinearLayout.LayoutParams.WRAP_CONTENT;
            params.width = width;
        } else {
            params.width = ScreenUtil.getScreenWidth() - ScreenUtil.dip2px(getActivity(), 20.0F);
        }
        nameInputLayout.setLayoutParams(params);
    }

}
