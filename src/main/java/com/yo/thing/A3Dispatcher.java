/*
 * Launches ContentInputActivity for a result, packing the caller's editing options into intent
 * extras under fixed string keys that the receiving activity must read back with the same names.
 */
package com.yo.thing;

import android.app.Activity;
import android.content.Intent;

import com.yo.thing.activity.ContentInputActivity;

/**
 * go 2 input edit text from content input activity
 */
public class A3Dispatcher {
    /**
     * The caller's onActivityResult gets requestCode back to tell this input apart; canCommitNull
     * travels as an int extra, not a boolean.
     */
    public static void go2Input(Activity currentActivity, String title, String hintText, String action, int maxTextLength, String content, int requestCode, int canCommitNull, boolean isSingleLine, boolean canTurnLine) {
        Intent intent = new Intent();
        intent.setClass(currentActivity, ContentInputActivity.class);
        intent.putExtra("Title", title);
        intent.putExtra("HintText", hintText);
        intent.putExtra("ActionName", action);
        intent.putExtra("MaxTextLength", maxTextLength);
        intent.putExtra("Content", content);

        intent.putExtra("canCommitNull", canCommitNull);
        intent.putExtra("isSingleLine", isSingleLine);
        intent.putExtra("canTurnLine", canTurnLine);

        // The result goes to the activity passed in, not its fragments.
        currentActivity.startActivityForResult(intent, requestCode);
    }
}
