// Stand-in for Umeng update's UpdateResponse (com.umeng.update), written for this project: only the members the app calls.
package com.umeng.update;

/** Details of an available update; the app never reads them. */
public class UpdateResponse {
}
