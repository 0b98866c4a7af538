/*
 * Callback contract with one hook for confirming and one for cancelling.
 */
package com.yo.thing.utils;

public interface ConfirmCallBack {
    void onConfirm();
    void onCancel();
}
