// Replacement for the maker's keyboard/panel switch library (com.duowan.keyboardpanelswitch, not in the tree), written from its callers: switches between the soft keyboard and panels shown in its place.
package com.duowan.keyboardpanelswitch.util;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.duowan.keyboardpanelswitch.widget.KPSwitchPanelLinearLayout;

public class KeyboardPanelUtil {

    public interface OnPanelToggleListener {
        /** isVisible: the trigger's panel was shown (true) or the keyboard came back (false). */
        void onToggle(boolean isVisible, View view);
    }

    /** A panel inside the panel root, the view whose click toggles it, and a tag the trigger carries. */
    public static class PanelBinding {
        final View panel;
        final View trigger;
        final Object tag;

        public PanelBinding(View panel, View trigger, Object tag) {
            this.panel = panel;
            this.trigger = trigger;
            this.tag = tag;
        }
    }

    public static void bind(final KPSwitchPanelLinearLayout panelRoot, final View focusView,
                            final OnPanelToggleListener listener, final PanelBinding... bindings) {
        for (final PanelBinding binding : bindings) {
            if (binding.tag != null) {
                binding.trigger.setTag(binding.tag);
            }
            binding.trigger.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    boolean shown = panelRoot.getVisibility() == View.VISIBLE && binding.panel.getVisibility() == View.VISIBLE;
                    if (shown) {
                        // The same trigger again: back to the keyboard.
                        focusView.requestFocus();
                        imm.showSoftInput(focusView, 0);
                        panelRoot.setVisibility(View.INVISIBLE);
                        listener.onToggle(false, v);
                    } else {
                        for (PanelBinding other : bindings) {
                            other.panel.setVisibility(other == binding ? View.VISIBLE : View.GONE);
                        }
                        panelRoot.setVisibility(View.VISIBLE);
                        imm.hideSoftInputFromWindow(focusView.getWindowToken(), 0);
                        listener.onToggle(true, v);
                    }
                }
            });
        }
    }

    public static void hidePanel(KPSwitchPanelLinearLayout panelRoot) {
        panelRoot.setVisibility(View.GONE);
    }
}
