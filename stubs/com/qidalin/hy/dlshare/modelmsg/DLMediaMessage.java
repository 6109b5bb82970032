// Stand-in for the DuoLiao SDK's DLMediaMessage: what a share carries.
package com.qidalin.hy.dlshare.modelmsg;

public class DLMediaMessage {
    public IMediaObject mediaObject;
    public String title;
    public String description;

    /** An image, text or link object. */
    public interface IMediaObject {
    }
}
