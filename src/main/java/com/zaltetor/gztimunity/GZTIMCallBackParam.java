package com.zaltetor.gztimunity;

import oceania.solomon.makira.XLNCallBackParam;

/** A "callCB" parameter of this package; the shape is XLNCallBackParam's. */
public class GZTIMCallBackParam extends XLNCallBackParam {
    /**
     * Adds nothing: the value and type are kept by XLNCallBackParam.
     */
    public GZTIMCallBackParam(String value, int type) {
        super(value, type);
    }
}
