// Part of the stand-in for Yo's backend server: the errorCode values it answers.
package com.yo.server;

/** errorCode values. 0 = ok, negative = error; the app compares with -2, -100 and -102 literally. */
public final class Codes {
    private Codes() {
    }

    public static final int OK = 0;
    /** No session, or the JSESSIONID cookie names no logged-in user. */
    public static final int NOT_LOGGED_IN = -1;
    /** login: wrong password; changePwd: wrong old password (ResetPwdActivity checks -2). */
    public static final int WRONG_PASSWORD = -2;
    /** A required field is missing or the body is not a JSON object. */
    public static final int BAD_REQUEST = -3;
    /** The tel already has an account (RegisterActivity checks -100). */
    public static final int TEL_REGISTERED = -100;
    /** No such account: unknown tel, userId or third-party identity. */
    public static final int NO_SUCH_USER = -101;
    /** Wrong or expired verification code (RegisterActivity and ForgetPwdActivity check -102). */
    public static final int WRONG_CODE = -102;
    /** The code was asked for another tel in this session (EJsonErrorCodes.INVALID_VERCODE_TEL). */
    public static final int CODE_TEL_MISMATCH = -103;
    /** Too many codes for one tel in a day (EJsonErrorCodes.GET_VERIFICATION_CODE_EXCEED_MAX_ERROR). */
    public static final int CODE_LIMIT = -104;
    /** The session user may not do this: not the owner of the event, clip, review, praise or work. */
    public static final int NOT_ALLOWED = -201;
    public static final int NO_SUCH_EVENT = -202;
    public static final int NO_SUCH_CLIP = -203;
    public static final int NO_SUCH_PRAISE = -204;
    public static final int NO_SUCH_REVIEW = -205;
    public static final int NO_SUCH_WORK = -206;
    /** A private event's clips, or adding a clip, by someone who is not its owner or a member. */
    public static final int NOT_MEMBER = -207;
    /** agreeInvite without an invite, agreeApply without a request to join. */
    public static final int NO_INVITE = -208;
    /** A comment longer than 100 characters. */
    public static final int TOO_LONG = -209;
    /** A work asked of an event that has no clips. */
    public static final int NO_CLIPS = -210;
    /** A tag name that is not in the tag list. */
    public static final int NO_SUCH_TAG = -211;
}
