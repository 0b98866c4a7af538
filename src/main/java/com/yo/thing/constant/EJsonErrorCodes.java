package com.yo.thing.constant;

/** Error codes returned by the server in errorCode. */
public enum EJsonErrorCodes {
    NO_ERROR(0),
    INVALID_VERCODE_TEL(-103),
    GET_VERIFICATION_CODE_EXCEED_MAX_ERROR(-104),
    GET_VERIFICATION_CODE_WUYI_SERVER_ERROR(-105);

    private final int code;

    EJsonErrorCodes(int code) {
        this.code = code;
    }

    public int ToInt() {
        return code;
    }
}
