// Stand-in for Umeng update's UmengUpdateListener (com.umeng.update), written for this project: only the members the app calls.
package com.umeng.update;

public interface UmengUpdateListener {
    void onUpdateReturned(int statusCode, UpdateResponse updateResponse);
}
