/*
 * Reads the serialized material from the arguments when the base dialog builds its view, fills the
 * title and message, and adds one option button for each non-null toast entry through
 * PayOptionsDialogHelper. Each button logs a click event and then hands its entry's bi_id to
 * whatever listener is set at tap time, so setPayClickListener may be called before or after the
 * view is built. Closing dismisses with state loss allowed.
 */
package com.duowan.bi.tool;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.duowan.bi.R;
import com.duowan.bi.entity.MaterialItem;
import com.duowan.bi.entity.ToastItem;
import com.duowan.bi.statistics.StatisticsUtil;
import com.duowan.bi.view.BaseFullScreenTranslucentDialog;

/**
 * The pay dialog of a material with several offers (the material alone, a member package, ...):
 * one button per toast entry of the material (arg_material_item); a tap hands the entry's
 * product id to the listener.
 */
public class MaterialPayDialogFragment extends BaseFullScreenTranslucentDialog {

    /**
     * Receives the bi_id of the tapped toast entry; the dialog does not dismiss itself on a pay
     * tap, so the listener decides whether it closes.
     */
    public interface MaterialPayClickListener {
        void onPayClick(String productId);
    }

    /**
     * Read only when a button is tapped; while it is null, a tap just logs the click event.
     */
    private MaterialPayClickListener payClickListener;

    @Override
    protected int getLayoutId() {
        return R.layout.pay_options_dialog_layout;
    }

    @Override
    protected View initView(View rootView) {
        Bundle bundle = getArguments();
        // A missing bundle or key leaves material null; the dialog then shows only the fixed title
        // with no options, and no show event is logged.
        final MaterialItem material = bundle == null ? null : (MaterialItem) bundle.getSerializable("arg_material_item");
        TextView title = rootView.findViewById(R.id.pay_dialog_title);
        TextView message = rootView.findViewById(R.id.pay_dialog_message);
        LinearLayout options = rootView.findViewById(R.id.pay_dialog_options);
        rootView.findViewById(R.id.pay_dialog_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Allowing state loss lets the close work even after the host has saved its
                // instance state.
                dismissAllowingStateLoss();
            }
        });
        title.setText("解锁素材");
        if (material != null) {
            message.setText(material.bi_name);
            if (material.toast != null) {
                for (final ToastItem item : material.toast) {
                    // Null entries are skipped so optionText never reads fields of a null item.
                    if (item == null) {
                        continue;
                    }
                    PayOptionsDialogHelper.addOption(options, PayOptionsDialogHelper.optionText(item), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            StatisticsUtil.onEvent("MaterialPayDialogItemClick", item.bi_id);
                            if (payClickListener != null) {
                                payClickListener.onPayClick(item.bi_id);
                            }
                        }
                    });
                }
            }
            StatisticsUtil.onEvent("MaterialPayDialogShow", material.bi_name);
        }
        return rootView;
    }

    public void setPayClickListener(MaterialPayClickListener listener) {
        this.payClickListener = listener;
    }
}
