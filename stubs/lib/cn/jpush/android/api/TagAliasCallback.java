// Stand-in for the JPush client's TagAliasCallback (cn.jpush.android.api), written for this project: only the members the app calls.
package cn.jpush.android.api;

import java.util.Set;

public interface TagAliasCallback {
    void gotResult(int code, String alias, Set<String> tags);
}
