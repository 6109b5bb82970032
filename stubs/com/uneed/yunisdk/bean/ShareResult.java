// Stand-in for the Yuni SDK's ShareResult: a status, 200 on success.
package com.uneed.yunisdk.bean;

public class ShareResult {
    public int status;
}
