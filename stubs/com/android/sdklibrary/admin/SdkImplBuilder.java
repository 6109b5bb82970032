// Stand-in for the ChuiNiu SDK's SdkImplBuilder: the settings SdkDirector is built from (none used).
package com.android.sdklibrary.admin;

public class SdkImplBuilder {
}
