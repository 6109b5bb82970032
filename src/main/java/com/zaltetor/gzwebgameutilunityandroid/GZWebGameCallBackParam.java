package com.zaltetor.gzwebgameutilunityandroid;

import oceania.solomon.makira.XLNCallBackParam;

/** A "callCB" parameter of this package; the shape is XLNCallBackParam's. */
public class GZWebGameCallBackParam extends XLNCallBackParam {
    /**
     * Adds nothing: the value and type are kept by XLNCallBackParam.
     */
    public GZWebGameCallBackParam(String value, int type) {
        super(value, type);
    }
}
