/*
 * Shows one option per offer of a material. The material and listener come from setters, not
 * arguments, so they must be set before the view is created. onCreateView reads the material once
 * to fill the shared pay options layout; a material set later is not shown. The listener is read
 * at tap time.
 */
package com.duowan.bi.tool;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.duowan.bi.R;
import com.duowan.bi.entity.MaterialItem;
import com.duowan.bi.entity.ToastItem;

/**
 * The pay dialog of a material during an event: one button per offer of the material (its toast
 * entries); a tap hands the product id to the listener.
 */
public class FestivalDialogFragment extends DialogFragment {

    public interface OnDialogItemClickListener {
        void onItemClick(String productId);
    }

    private MaterialItem material;
    private OnDialogItemClickListener itemClickListener;

    public void setMaterial(MaterialItem material) {
        this.material = material;
    }

    public void setOnDialogItemClickListener(OnDialogItemClickListener listener) {
        this.itemClickListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The no-title feature must be requested before the dialog gets its content; getDialog()
        // is null when the fragment is shown embedded rather than as a dialog.
        if (getDialog() != null) {
            getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        }
        View rootView = inflater.inflate(R.layout.pay_options_dialog_layout, container, false);
        TextView title = rootView.findViewById(R.id.pay_dialog_title);
        TextView message = rootView.findViewById(R.id.pay_dialog_message);
        LinearLayout options = rootView.findViewById(R.id.pay_dialog_options);
        rootView.findViewById(R.id.pay_dialog_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        title.setText("活动特惠");
        // Without a material only the title and the close button appear, and the message keeps the
        // layout's text.
        if (material != null) {
            message.setText(material.bi_name);
            if (material.toast != null) {
                for (final ToastItem item : material.toast) {
                    // Null entries are skipped, so the option count can be smaller than the toast
                    // list.
                    if (item == null) {
                        continue;
                    }
                    PayOptionsDialogHelper.addOption(options, PayOptionsDialogHelper.optionText(item), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The tap passes only the product id and leaves the dialog open;
                            // dismissing is up to the listener.
                            if (itemClickListener != null) {
                                itemClickListener.onItemClick(item.bi_id);
                            }
                        }
                    });
                }
            }
        }
        return rootView;
    }
}
