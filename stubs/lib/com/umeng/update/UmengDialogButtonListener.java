// Stand-in for Umeng update's UmengDialogButtonListener (com.umeng.update), written for this project: only the members the app calls.
package com.umeng.update;

public interface UmengDialogButtonListener {
    void onClick(int which);
}
