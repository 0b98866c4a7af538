/*
 * Limits an EditText's content by UTF-8 byte count, allowing three bytes per permitted character,
 * and reports each accepted change to one optional listener. setFiltersForLength installs a
 * CharInputFilter that checks every edit against the byte limit. When inputLimited is true the
 * filter trims the inserted text to what fits; otherwise it accepts the edit unchanged. maxLength,
 * maxByteLenght and the filter are updated together by setMaxLength and the attribute
 * constructors.
 */
package com.yo.thing.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.AttributeSet;
import android.widget.EditText;

import com.yo.thing.R;

import java.nio.charset.Charset;

public class A3EditText extends EditText {

    private static final InputFilter[] NO_FILTERS = new InputFilter[] {};

    private int maxLength = -1;
    private int maxByteLenght;
    private OnCharChangeListener charChangeListener;
    private boolean inputLimited = false;

    public void setInputLimited(boolean isLimited) {
        inputLimited = isLimited;
    }

    public boolean isInputLimited() {
        return inputLimited;
    }

    public A3EditText(Context context) {
        super(context);
    }

    public A3EditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs,
                R.styleable.a3edittext, 0, 0);
        // A missing attribute gives -1, which makes maxByteLenght -3, so setFiltersForLength
        // installs a filter with max -1.
        maxLength = a.getInt(R.styleable.a3edittext_maxTextCount, -1);
        inputLimited = a.getBoolean(R.styleable.a3edittext_isInputLimited, false);
        a.recycle();
        // each character counts as up to 3 UTF-8 bytes
        maxByteLenght = maxLength * 3;
        setFiltersForLength(maxByteLenght);
    }

    public A3EditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs,
                R.styleable.a3edittext, defStyle, 0);
        maxLength = a.getInt(R.styleable.a3edittext_maxTextCount, -1);
        inputLimited = a.getBoolean(R.styleable.a3edittext_isInputLimited, false);
        a.recycle();
        maxByteLenght = maxLength * 3;
        setFiltersForLength(maxByteLenght);
    }

    public void setMaxLength(int length) {
        maxLength = length;
        maxByteLenght = maxLength * 3;
        setFiltersForLength(maxByteLenght);
    }

    /**
     * Truncates by characters so the stored text fits maxLength * 3 bytes; a negative maxLength
     * keeps the text whole. Example with maxLength 2 (6 bytes) and three ASCII letters followed by
     * two three-byte characters: the prefixes reach 1, 2, 3 and 6 bytes, the next would reach 9,
     * so the letters and the first wide character are kept.
     */
    public void setText(String text, int maxLength) {
        setMaxLength(maxLength);
        maxByteLenght = maxLength * 3;
        if (maxLength >= 0) {
            // keep the longest prefix that fits into the byte limit
            String temp = "";
            String str = "";
            for (int i = 0; i < text.length(); i++) {
                temp += text.charAt(i);
                if (getByteLength(temp) > maxByteLenght) {
                    break;
                }
                str = temp;
            }
            setText(str);
        } else {
            setText(text);
        }
    }

    /**
     * Replaces any existing filters with a single CharInputFilter, and every negative length
     * becomes a max of -1.
     */
    private void setFiltersForLength(int length) {
        if (length >= 0) {
            setFilters(new InputFilter[] {
                new CharInputFilter(
                        length)
            });
        } else {
            setFilters(new InputFilter[] {
                new CharInputFilter(
                        -1)
            });
        }
    }

    public int getMaxLength() {
        return maxLength;
    }

    public int getRemainLength() {
        return getRemainBytes();
    }

    /**
     * Converts remaining bytes to characters, rounding away from zero. For example, 7 gives 7/3+1
     * = 3, 6 gives 2, and -4 gives -4/3-1 = -2, because Java division truncates toward zero.
     */
    public int getRemainLengthNew() {
        int old = getRemainBytes();
        if (old >= 0) {
            return old % 3 == 0 ? old / 3 : old / 3 + 1;
        } else {
            return old % 3 == 0 ? old / 3 : old / 3 - 1;
        }
    }

    public void addCharChangeListener(OnCharChangeListener listener) {
        charChangeListener = listener;
    }

    class CharInputFilter implements InputFilter {

        private int mMax;

        public CharInputFilter(int max) {
            mMax = max;
        }

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest,
                int dstart, int dend) {
            // Builds the text as it would be after the edit: dest before dstart, then the
            // replacement source[start,end), then dest from dend on.
            String s1 = dest.toString().substring(0, dstart);
            String s2 = dest.toString().substring(dend);
            CharSequence str = source.subSequence(start, end);
            String newStr = s1 + str + s2;
            // Input is cut only when it is both over budget and limited. Otherwise the whole edit
            // passes, even past the limit, so the reported remain can go negative.
            if (getByteLength(newStr) > mMax && isInputLimited()) {
                // accept only the longest part of the input that still fits
                CharSequence sequence = "";
                // Grows the accepted prefix one character at a time. Example: mMax 6, dest "ab" (2
                // bytes), and three 3-byte characters inserted. One character gives 5 bytes and is
                // kept; two give 8, so only the first is returned.
                for (int i = 0; i < str.length(); i++) {
                    CharSequence s = str.subSequence(0, i + 1);
                    newStr = s1 + s + s2;
                    if (getByteLength(newStr) > mMax) {
                        notifyCharChangeListener(s1 + sequence + s2);
                        return sequence;
                    }
                    sequence = s;
                }
                // Reached when nothing was inserted, such as a deletion, while the text is still
                // over the limit; the empty result lets the deletion through without notifying.
                return sequence;
            }
            notifyCharChangeListener(newStr);
            // Returning null tells Android to keep the source unchanged.
            return null;
        }
    }

    private void notifyCharChangeListener(String result) {
        if (charChangeListener != null) {
            charChangeListener.onCharChangedCalled(result, maxByteLenght - getByteLength(result),
                    this);
        }
    }

    private int getByteLength(String dest) {
        return dest.getBytes(Charset.forName("utf-8")).length;
    }

    /**
     * Goes negative when the text exceeds the limit, for example after unlimited input or after
     * the limit is lowered.
     */
    public int getRemainBytes() {
        String currentText = getText().toString();
        return maxByteLenght - currentText.getBytes(Charset.forName("utf-8")).length;
    }

    public interface OnCharChangeListener {
        void onCharChangedCalled(String result, int remain, EditText editText);
    }

}
