/*
 * Static helpers for the app version name, showing and hiding the soft keyboard, checking email
 * and phone input, colouring part of a comment, gender text and screen density.
 */
package com.yo.thing.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class A3Utils {

    public static String getVersionName(Context context) {
        try {
            // Any failure in the package lookup returns an empty string.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            return "";
        }
    }

    public static void hideIME(Context context) {
        // Does nothing unless the context is an Activity and some view in it has focus.
        if (context instanceof Activity) {
            View focus = ((Activity) context).getCurrentFocus();
            if (focus != null) {
                InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
            }
        }
    }

    public static void showIME(Context context, View view) {
        // Focus is requested first because the keyboard is shown for that view; SHOW_IMPLICIT is
        // passed as the flag.
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    public static boolean checkEmail(String email) {
        return email != null && email.matches("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");
    }

    public static boolean checkPhoneNum(String phone) {
        return RegexUtils.isMobileNO(phone);
    }

    /**
     * 高亮评论中的 @某人
     */
    public static CharSequence getCommentSpan(String text, String highlight) {
        SpannableString span = new SpannableString(text);
        // Only the first occurrence is coloured; a null or missing highlight returns the text with
        // no colour. text itself must not be null.
        int start = highlight == null ? -1 : text.indexOf(highlight);
        if (start >= 0) {
            span.setSpan(new ForegroundColorSpan(Color.rgb(0x33, 0x99, 0xff)), start, start + highlight.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return span;
    }

    public static String getGenderString(int sex) {
        // 1 returns the first string; any other value, including 0, returns the second.
        return sex == 1 ? "男" : "女";
    }

    public static float getDensity(Context context) {
        return UiTool.getDensity(context);
    }
}
