/*
 * Picks a regex input filter from the InputBean's stringType and appends it to the EditText's
 * filters; when no type matches, the field is left as it was.
 */
package com.yy.bi.videoeditor.util;

import android.text.InputFilter;
import android.widget.EditText;

import com.yy.bi.videoeditor.pojo.InputBean;
import com.yy.bi.videoeditor.widget.RegexInputFilter;

import java.util.regex.Pattern;

public class InputFilterHelper {
    public static void applyInputFilter(EditText editText, InputBean inputElement){
        InputFilter inputFilter = null;
        // Type names match case-insensitively, and a null stringType fails every branch.
        if ("number".equalsIgnoreCase(inputElement.stringType)) {
            inputFilter = new RegexInputFilter(Pattern.compile("[0-9]*"));
        } else if ("english".equalsIgnoreCase(inputElement.stringType)) {
            inputFilter = new RegexInputFilter(Pattern.compile("[a-zA-Z]*"));
        } else if ("chinese".equalsIgnoreCase(inputElement.stringType)) {
            inputFilter = new RegexInputFilter(Pattern.compile("[\\u4E00-\\u9FA5]*"));
        } else if (inputElement.stringType != null && inputElement.stringType.toLowerCase().startsWith("regular")) {
            try {
                // Skips the seven-letter prefix plus one separator, so "regular:[0-9]{0,4}" yields
                // "[0-9]{0,4}"; a bare "regular" or a bad pattern throws, is printed and adds no
                // filter.
                String regx = inputElement.stringType.substring(8);
                inputFilter = new RegexInputFilter(Pattern.compile(regx));
            } catch (Exception e){
                e.printStackTrace();
            }
        }

        if (inputFilter != null){
            // add limit
            InputFilter[] filters = new InputFilter[editText.getFilters().length + 1];
            for (int i=0; i < filters.length - 1; i++){
                filters[i] = editText.getFilters()[i];
            }
            // Earlier filters keep their order and the new one runs last.
            filters[filters.length - 1] = inputFilter;
            editText.setFilters(filters);
        }
    }
}
