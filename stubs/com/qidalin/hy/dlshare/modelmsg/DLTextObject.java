// Stand-in for the DuoLiao SDK's DLTextObject: text to share.
package com.qidalin.hy.dlshare.modelmsg;

public class DLTextObject implements DLMediaMessage.IMediaObject {
    public String text;
}
