package com.gz.gzumunityandroid;

import oceania.solomon.makira.XLNCallBackParam;

/** A "callCB" parameter of this package; the shape is XLNCallBackParam's. */
public class GZUMCallBackParam extends XLNCallBackParam {
    /**
     * Adds nothing: the value and type are kept by XLNCallBackParam.
     */
    public GZUMCallBackParam(String value, int type) {
        super(value, type);
    }
}
