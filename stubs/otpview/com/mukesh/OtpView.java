/*
 * Stand-in for the OTP view library's OtpView, which no registry here serves. It is an EditText that
 * takes a set number of characters, reports the text once it holds that many, and can hide the digits
 * behind a masking character.
 */
package com.mukesh;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.text.method.ReplacementTransformationMethod;
import android.util.AttributeSet;
import android.widget.EditText;

import java.util.Arrays;

public class OtpView extends EditText {
    private int itemCount = 4;
    private OtpCompletionListener completionListener;

    public OtpView(Context context, AttributeSet attrs) {
        // Attributes given in layout XML, such as the item count, are not read in this stub,
        // unlike the library's OtpView, which takes its settings from them. Here the count and the
        // length limit come only from setItemCount.
        super(context, attrs);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (completionListener != null && s.length() == itemCount)
                    completionListener.onOtpCompleted(s.toString());
            }
        });
    }

    public void setItemCount(int itemCount) {
        this.itemCount = itemCount;
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(itemCount)});
    }

    /**
     * Shows each digit as the first character of mask; null shows the digits.
     */
    public void setMaskingChar(String mask) {
        setTransformationMethod(mask == null ? null : new MaskTransformation(mask.charAt(0)));
    }

    public void setOtpCompletionListener(OtpCompletionListener completionListener) {
        this.completionListener = completionListener;
    }

    public interface OtpCompletionListener {
        void onOtpCompleted(String otp);
    }

    private static class MaskTransformation extends ReplacementTransformationMethod {
        private static final char[] DIGITS = "0123456789".toCharArray();
        private final char[] masks = new char[DIGITS.length];

        MaskTransformation(char mask) {
            Arrays.fill(masks, mask);
        }

        @Override
        protected char[] getOriginal() {
            return DIGITS;
        }

        @Override
        protected char[] getReplacement() {
            return masks;
        }
    }
}
