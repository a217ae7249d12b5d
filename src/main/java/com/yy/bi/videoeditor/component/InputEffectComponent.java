/*
 * A dropdown input that shows the bean's title and the name of the current choice. Tapping the
 * value text or the arrow button opens a single-choice dialog built from the bean's dropdown list.
 * A pick stores the entry, writes it into the bean's selectData, updates the label and calls
 * stopHandle. validate always passes, since a default or prior choice is assumed.
 */
package com.yy.bi.videoeditor.component;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import com.yy.bi.videoeditor.R;
import com.yy.bi.videoeditor.pojo.InputBean;
import com.yy.bi.videoeditor.widget.VeSingleChoiceDialog;

import java.util.Arrays;

public class InputEffectComponent extends BaseInputComponent<InputBean.Dropdown> {

    private View rootView;
    private TextView titleView;
    private TextView valueView;
    private ImageButton dropButton;

    /**
     * Set by bindData from the bean or its first entry, and replaced when the user picks in the
     * dialog.
     */
    private InputBean.Dropdown selectedDropdown;

    public InputEffectComponent(@NonNull Context context, @NonNull ViewGroup root, int index) {
        super(context, root, index);
    }

    /**
     * Opens only when the bean has at least one dropdown entry and the fragment has an activity;
     * setFragment must have been called first.
     */
    private void showDropdown() {
        final InputBean inputBean = getInputBean();
        if (inputBean != null && inputBean.dropdown != null && inputBean.dropdown.size() > 0) {
            FragmentActivity activity = getFragment().getActivity();
            if (activity == null) {
                return;
            }
            try {
                String select = selectedDropdown == null ? "" : selectedDropdown.name;
                String[] dropdownNames = new String[inputBean.dropdown.size()];
                int selectedItem = -1;
                // The loop does not stop at the first match, so with duplicate names the last
                // match is checked. For example, with the names A, B, A and A selected, the index
                // is 2. With no match the dialog starts with -1.
                for (int i = 0; i < inputBean.dropdown.size(); ++i) {
                    dropdownNames[i] = inputBean.dropdown.get(i).name;
                    if (select.equals(inputBean.dropdown.get(i).name)) {
                        selectedItem = i;
                    }
                }
                VeSingleChoiceDialog dialog = new VeSingleChoiceDialog(activity);
                dialog.setItems(Arrays.asList(dropdownNames), selectedItem);
                dialog.setOnItemSelectedListener((d, pos, text) -> {
                    // Guards against positions outside the list; the dialog is dismissed either
                    // way.
                    if (pos >= 0 && pos < inputBean.dropdown.size()) {
                        selectedDropdown = inputBean.dropdown.get(pos);
                        setSelectData(selectedDropdown);
                        valueView.setText(selectedDropdown.name);
                        stopHandle();
                    }
                    d.dismiss();
                });
                dialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    void createView(@NonNull Context context, @NonNull ViewGroup root) {
        rootView = LayoutInflater.from(context).inflate(R.layout.video_editor_input_effect, root, false);
        titleView = rootView.findViewById(R.id.title_tv);
        valueView = rootView.findViewById(R.id.value_tv);
        dropButton = rootView.findViewById(R.id.drop_down_ib);
    }

    @Override
    public View getView() {
        return rootView;
    }

    public InputBean.Dropdown getSelectedDropdown() {
        return selectedDropdown;
    }

    @Override
    void bindListeners(@NonNull Context context) {
        View.OnClickListener li = v -> {
            showDropdown();
        };
        valueView.setOnClickListener(li);
        dropButton.setOnClickListener(li);
    }

    @Override
    void bindData(@NonNull InputBean inputBean) {
        titleView.setText(inputBean.title);
        if (inputBean.selectData instanceof InputBean.Dropdown) {
            selectedDropdown = (InputBean.Dropdown) inputBean.selectData;
        } else {
            if (inputBean.dropdown != null && inputBean.dropdown.size() > 0) {
                selectedDropdown = inputBean.dropdown.get(0);
            }
        }
        if (selectedDropdown != null) {
            valueView.setText(selectedDropdown.name);
        } else {
            // The tips text stands in for a value when nothing is selected.
            valueView.setText(inputBean.tips);
        }
    }

    @Override
    public boolean validate(boolean showTips) {
        return true;
    }
}
