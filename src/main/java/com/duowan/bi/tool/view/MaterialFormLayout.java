/*
 * Builds a form from a list of FormItem, one picture picker, row of choice thumbnails or text box
 * per item. Views sit in itemViews at the same index as in formItems, and that index keys picked
 * pictures and chosen options. Picking asks for storage permission, opens the system picker with
 * code requestBase plus the item index, and copies the result into the cache. The host must pass
 * permission and activity results here. Submitting clears focus and lets the FormCheckListener
 * veto; collectForms then reports the first missing required item or the complete maps.
 */
package com.duowan.bi.tool.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.duowan.bi.entity.FormItem;
import com.duowan.bi.entity.MaterialItem;
import com.duowan.bi.entity.SelectChose;
import com.duowan.bi.tool.MaterialEditBaseFragment;
import com.duowan.bi.utils.CommonUtils;
import com.duowan.bi.utils.PermissionUtils;
import com.duowan.bi.view.ToastUtil;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * The form of a material: one row per form item (a text to type, a picture to pick, or one of
 * several choices), then the submit button. Submitting checks the form and hands the values
 * (form item id to text, choice index or picture path) to the FormCheckListener; pictures are
 * also listed apart, so they can be uploaded first. The host fragment passes its activity results
 * and permission results on.
 */
public class MaterialFormLayout extends LinearLayout implements View.OnClickListener {
    /**
     * Pick codes start here; each form takes a block of 20 from its requestBase.
     */
    private static final int REQUEST_PICK_IMAGE_BASE = 5300;
    /**
     * One below the lowest pick code, so it never equals any form's pick code.
     */
    private static final int REQUEST_STORAGE = 5299;
    /** Each form picks with its own request codes, so several forms can share one page. */
    private static int nextRequestBase;

    public interface FormCheckListener {
        /** False stops the submit (the material must be unlocked first, say). */
        boolean onBeforeFormCheck();

        void onFormCheckSuccess(HashMap<String, String> formData, HashMap<String, String> picMap);

        void onFormCheckFail(FormItem item);
    }

    public interface SelectChooseListener {
        /** A choice was picked; the page may show its preview picture. */
        void onPreViewUrlChoose(SelectChose select);
    }

    public interface ForceServerEditCallback {
        /** Whether the material is made on the server rather than on the phone. */
        void onForceServerEditCallback(boolean isForce);
    }

    /** Downloads the phone-side resources of an SDK material; hidden for other materials. */
    public DownLoadSDKMaterialProgressBar downloadProgressBar;

    private final LinearLayout formContainer;
    private final TextView submitButton;
    private final List<FormItem> formItems = new ArrayList<>();
    private final List<View> itemViews = new ArrayList<>();
    /** Picked picture paths by form item index. */
    private final LinkedHashMap<Integer, String> pickedImages = new LinkedHashMap<>();
    /** Chosen choice by form item index. */
    private final HashMap<Integer, Integer> chosenOptions = new HashMap<>();
    private String submitText;
    private String materialId;
    private String cateType;
    private boolean allRequired;
    private int unlockState;
    /**
     * -1 until a picture is asked for; afterwards it holds the item whose pick waits on permission
     * or on the picker.
     */
    private int pendingPickIndex = -1;
    private final int requestBase;
    private MaterialEditBaseFragment fragment;
    private Activity hostActivity;
    private FormCheckListener formCheckListener;
    private SelectChooseListener selectChooseListener;
    private ForceServerEditCallback forceServerEditCallback;
    private OnFocusChangeListener editFocusChangeListener;

    public MaterialFormLayout(Context context) {
        this(context, null);
    }

    public MaterialFormLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The nth form made, counting from 0, gets 5300 + (n % 100) × 20. The third form gets
        // 5340, and its item 3 picks with code 5343. After 100 forms the blocks repeat.
        requestBase = REQUEST_PICK_IMAGE_BASE + (nextRequestBase++ % 100) * 20;
        setOrientation(VERTICAL);
        int pad = dp(12);
        setPadding(pad, pad, pad, pad);
        formContainer = new LinearLayout(context);
        formContainer.setOrientation(VERTICAL);
        addView(formContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        downloadProgressBar = new DownLoadSDKMaterialProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        downloadProgressBar.setVisibility(GONE);
        addView(downloadProgressBar, new LayoutParams(LayoutParams.MATCH_PARENT, dp(44)));

        submitButton = new TextView(context);
        submitButton.setGravity(Gravity.CENTER);
        submitButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        submitButton.setTextColor(0xff333333);
        submitButton.setBackgroundColor(0xffffd24d);
        LayoutParams submitParams = new LayoutParams(LayoutParams.MATCH_PARENT, dp(44));
        submitParams.topMargin = dp(12);
        addView(submitButton, submitParams);
        submitButton.setOnClickListener(this);
        // Sets the default "立即制作" so the button is never blank before initForms runs.
        setSubmitBtnText(null);
    }

    private int dp(float value) {
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }

    public void setMaterialEditBaseFragment(MaterialEditBaseFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * For a form without a fragment: pictures are picked through the activity, which passes the
     * results back.
     */
    public void setHostActivity(Activity activity) {
        this.hostActivity = activity;
    }

    public void setSubmitVisible(boolean visible) {
        submitButton.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setFormCheckListener(FormCheckListener listener) {
        this.formCheckListener = listener;
    }

    public void setSelectChooseListener(SelectChooseListener listener) {
        this.selectChooseListener = listener;
    }

    public void setForceServerEditCallback(ForceServerEditCallback callback) {
        this.forceServerEditCallback = callback;
    }

    public void setFormViewEditFocusChangeListener(OnFocusChangeListener listener) {
        this.editFocusChangeListener = listener;
        // Applied to text boxes already built; addFormItem gives the stored listener to boxes
        // built later.
        for (View view : itemViews) {
            if (view instanceof EditText) {
                view.setOnFocusChangeListener(listener);
            }
        }
    }

    public void setCateType(String cateType) {
        this.cateType = cateType;
    }

    public void setSubmitBtnText(String text) {
        submitText = TextUtils.isEmpty(text) ? "立即制作" : text;
        showSubmitText();
    }

    private void showSubmitText() {
        // Only state 1 changes the text; with the default text it reads "解锁后立即制作".
        submitButton.setText(unlockState == 1 ? "解锁后" + submitText : submitText);
    }

    /**
     * @param state 0 nothing to unlock, 1 locked (to be bought, or for members), 2 unlocked
     */
    public void updateUnlockState(int state, MaterialItem item) {
        this.unlockState = state;
        showSubmitText();
    }

    /**
     * Builds the form.
     *
     * @param required non-0 when every item must be filled
     */
    public void initForms(String materialId, List<FormItem> items, String submitName, int required) {
        this.materialId = materialId;
        this.allRequired = required != 0;
        // Everything from an earlier form is dropped first, so a second call rebuilds from scratch
        // and old picks or choices never carry over.
        formItems.clear();
        itemViews.clear();
        pickedImages.clear();
        chosenOptions.clear();
        formContainer.removeAllViews();
        if (items != null) {
            for (FormItem item : items) {
                if (item != null) {
                    // The index passed is formItems.size() before the add, so it equals the item's
                    // position in both formItems and itemViews. Null items are skipped without
                    // taking an index.
                    addFormItem(item, formItems.size());
                    formItems.add(item);
                }
            }
        }
        setSubmitBtnText(submitName);
        // Made on the server unless the material is one made on the phone.
        if (forceServerEditCallback != null) {
            // Reads cateType as it stood before this call, so setCateType must come first.
            // "local_sdk_video" reports false, while null or "video" reports true.
            forceServerEditCallback.onForceServerEditCallback(cateType == null || !cateType.startsWith("local_"));
        }
    }

    private void addFormItem(final FormItem item, final int index) {
        // The label is added to the container but not to itemViews, so labels never shift item
        // indexes.
        if (!TextUtils.isEmpty(item.label)) {
            TextView label = new TextView(getContext());
            label.setText(item.label);
            label.setTextColor(0xff666666);
            label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            LayoutParams labelParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            labelParams.topMargin = dp(8);
            formContainer.addView(label, labelParams);
        }
        View view;
        if ("img".equals(item.type)) {
            SimpleDraweeView picker = new SimpleDraweeView(getContext());
            picker.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.CENTER_CROP);
            picker.getHierarchy().setRoundingParams(RoundingParams.fromCornersRadius(dp(4)));
            picker.setBackgroundColor(0xfff2f2f2);
            picker.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    pickImage(index);
                }
            });
            LayoutParams params = new LayoutParams(dp(88), dp(88));
            params.topMargin = dp(6);
            formContainer.addView(picker, params);
            view = picker;
        } else if ("select".equals(item.type) && item.chose != null && !item.chose.isEmpty()) {
            LinearLayout options = new LinearLayout(getContext());
            options.setOrientation(HORIZONTAL);
            for (int i = 0; i < item.chose.size(); i++) {
                final int option = i;
                final SelectChose chose = item.chose.get(i);
                SimpleDraweeView optionView = new SimpleDraweeView(getContext());
                optionView.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.CENTER_CROP);
                if (chose != null && !TextUtils.isEmpty(chose.img)) {
                    optionView.setImageURI(chose.img);
                }
                optionView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        chooseOption(index, option, chose);
                    }
                });
                LayoutParams params = new LayoutParams(dp(64), dp(64));
                params.rightMargin = dp(8);
                // The first option starts fully opaque and the rest half transparent, matching the
                // default choice made below.
                optionView.setAlpha(i == 0 ? 1f : 0.5f);
                options.addView(optionView, params);
            }
            LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            params.topMargin = dp(6);
            formContainer.addView(options, params);
            view = options;
            // Runs before itemViews.add, so chooseOption cannot find the view yet. Option 0 is
            // recorded, but the SelectChooseListener is not told about this default.
            chooseOption(index, 0, item.chose.get(0));
        } else {
            EditText input = new EditText(getContext());
            input.setHint(item.printhit);
            input.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            // A length of 0 or less sets no limit.
            if (item.length > 0) {
                input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(item.length)});
            }
            if (editFocusChangeListener != null) {
                input.setOnFocusChangeListener(editFocusChangeListener);
            }
            formContainer.addView(input, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            view = input;
        }
        itemViews.add(view);
    }

    private void chooseOption(int index, int option, SelectChose chose) {
        chosenOptions.put(index, option);
        // A view not yet stored gives null; that is the case for the default choice made in
        // addFormItem.
        View view = itemViews.size() > index ? itemViews.get(index) : null;
        if (view instanceof LinearLayout) {
            LinearLayout options = (LinearLayout) view;
            for (int i = 0; i < options.getChildCount(); i++) {
                options.getChildAt(i).setAlpha(i == option ? 1f : 0.5f);
            }
        }
        if (selectChooseListener != null && view != null) {
            // The SelectChose passed on is null when the choice list holds a null entry.
            selectChooseListener.onPreViewUrlChoose(chose);
        }
    }

    private void pickImage(int index) {
        // Stored before asking for permission, since the permission answer comes later and must
        // know which item to fill.
        pendingPickIndex = index;
        boolean granted;
        if (fragment != null) {
            granted = PermissionUtils.requestStoragePermissionForFragment(fragment, REQUEST_STORAGE);
        } else if (hostActivity != null) {
            granted = PermissionUtils.requestStoragePermission(hostActivity, REQUEST_STORAGE);
        } else {
            // With neither a fragment nor an activity there is nothing to start the picker from,
            // so the tap does nothing.
            return;
        }
        // When the call returns false, starting the picker is left to onRequestPermissionsResult.
        if (granted) {
            startPicker();
        }
    }

    private void startPicker() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        Intent chooser = Intent.createChooser(intent, "选择图片");
        if (fragment != null) {
            // The request code carries the item index: base 5340 and item 2 give 5342, which
            // onActivityResult turns back into 2.
            fragment.startActivityForResult(chooser, requestBase + pendingPickIndex);
        } else if (hostActivity != null) {
            hostActivity.startActivityForResult(chooser, requestBase + pendingPickIndex);
        }
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Handles only this form's storage request while a pick is waiting. A denial shows a toast
        // and nothing else.
        if (requestCode == REQUEST_STORAGE && pendingPickIndex >= 0) {
            if (grantResults != null && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startPicker();
            } else {
                ToastUtil.showToast("没有读取图片的权限");
            }
        }
    }

    /**
     * True for the answer of this form's picture picker (one request code an item).
     */
    public boolean isPickRequest(int requestCode) {
        int index = requestCode - requestBase;
        // For requestBase 5300 and a form of three items, codes 5300 to 5302 belong to this form.
        // 5299, the storage code, gives index -1 and fails.
        return index >= 0 && index < formItems.size();
    }

    /**
     * Takes a picked picture: it is copied into the app's cache, so it can be read and uploaded
     * later.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        int index = requestCode - requestBase;
        // A cancelled pick, an empty result or a code outside this form's range is ignored, and
        // any earlier picture stays.
        if (index < 0 || index >= formItems.size() || resultCode != Activity.RESULT_OK || data == null || data.getData() == null) {
            return;
        }
        String path = copyToCache(data.getData(), index);
        if (path == null) {
            ToastUtil.showError("图片读取失败");
            return;
        }
        // Picking the same item again replaces its path. As a LinkedHashMap, the entry keeps the
        // position of its first pick, so the order follows when each item was first picked.
        pickedImages.put(index, path);
        View view = itemViews.get(index);
        if (view instanceof SimpleDraweeView) {
            ((SimpleDraweeView) view).setImageURI(Uri.fromFile(new File(path)));
        }
    }

    private String copyToCache(Uri uri, int index) {
        // Without a cache directory the pick fails, with the "图片读取失败" toast.
        File dir = CommonUtils.getCacheDir(CommonUtils.CacheFileType.SdTemp);
        if (dir == null) {
            return null;
        }
        // The name joins material id, item index and current time, so a second pick for the same
        // item writes a new file instead of overwriting the one shown.
        File file = new File(dir, "form_" + materialId + "_" + index + "_" + System.currentTimeMillis() + ".jpg");
        try {
            InputStream in = getContext().getContentResolver().openInputStream(uri);
            if (in == null) {
                return null;
            }
            OutputStream out;
            try {
                out = new FileOutputStream(file);
            } catch (Exception e) {
                in.close();
                throw e;
            }
            try {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                }
            } finally {
                in.close();
                out.close();
            }
            return file.getAbsolutePath();
        } catch (Exception e) {
            // Deletes any partly written file, and null tells the caller the copy failed.
            file.delete();
            return null;
        }
    }

    /**
     * The picked pictures by form item index, in form order.
     */
    public LinkedHashMap<Integer, String> getImgs() {
        // Returns a copy, so callers cannot change the form's own record.
        return new LinkedHashMap<>(pickedImages);
    }

    public void clearEditFocus() {
        for (View view : itemViews) {
            if (view instanceof EditText) {
                view.clearFocus();
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v != submitButton || formCheckListener == null) {
            return;
        }
        clearEditFocus();
        // A false answer ends the submit before anything is checked or collected.
        if (!formCheckListener.onBeforeFormCheck()) {
            return;
        }
        HashMap<String, String> formData = new HashMap<>();
        HashMap<String, String> picMap = new HashMap<>();
        FormItem failed = collectForms(formData, picMap);
        if (failed != null) {
            formCheckListener.onFormCheckFail(failed);
        } else {
            formCheckListener.onFormCheckSuccess(formData, picMap);
        }
    }

    /**
     * Puts the values of the form into formData (form item id to text, choice index or picture
     * path) and its pictures into picMap. Answers the first required item left empty (the user is
     * told), or null when the form is complete.
     */
    public FormItem collectForms(HashMap<String, String> formData, HashMap<String, String> picMap) {
        for (int i = 0; i < formItems.size(); i++) {
            FormItem item = formItems.get(i);
            View view = itemViews.get(i);
            String value = null;
            if ("img".equals(item.type)) {
                // An img item without a pick leaves value null, which counts as empty below. Only
                // picked pictures go into picMap.
                String path = pickedImages.get(i);
                if (path != null) {
                    picMap.put(item.id, path);
                    value = path;
                }
            } else if (view instanceof EditText) {
                // Trimmed, so a box holding only spaces counts as empty.
                value = ((EditText) view).getText().toString().trim();
            } else if (chosenOptions.containsKey(i)) {
                // The option index is sent as text, e.g. "2" for the third thumbnail.
                value = String.valueOf(chosenOptions.get(i));
            }
            if (TextUtils.isEmpty(value)) {
                if (allRequired) {
                    // For img items the toast asks for a picture. Otherwise it shows the item's
                    // hint, or "请填写完整" when there is no hint.
                    ToastUtil.showToast("img".equals(item.type) ? "请选择图片" : (TextUtils.isEmpty(item.printhit) ? "请填写完整" : item.printhit));
                    return item;
                }
                // When not every item is required, an empty item is still sent, as "".
                value = "";
            }
            // Keyed by item id, so two items with the same id leave only the later value.
            formData.put(item.id, value);
        }
        return null;
    }
}
