/*
 * Computes the text after the first "=" in a sample clip URL.
 */
package com.yo.thing.test;

public class testSubString {
    public void test() {
        String clipDetailUrl1 = "http://1/ting/clip.html?clipId=12232";
        clipDetailUrl1.substring(clipDetailUrl1.indexOf("=") + 1);
    }
}
