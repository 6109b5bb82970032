// Stand-in for the MostOne SDK's MWebData: a page or app jump to share.
package com.mostone.open.sdk.media;

public class MWebData {
    public MImageData thumbData;
    public String title;
    public String content;
    public String androidJumpParam;
    public String iOSJumpParam;
    public String webLink;
    public WebType webType;

    public enum WebType {
        APP, HTML5, HTML5AndAPP
    }
}
