// Stand-in for the MostOne SDK's BeanMResp: a result code (0 done, -2 cancelled, -3 error).
package com.mostone.open.sdk.model;

public class BeanMResp {
    public int resCode;
}
