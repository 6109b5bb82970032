// Stand-in for the Yuni SDK's ShareInfoType: the kind of a share.
package com.uneed.yunisdk.bean;

public enum ShareInfoType {
    Image(1), Link(2);

    public final int mValue;

    ShareInfoType(int value) {
        mValue = value;
    }
}
