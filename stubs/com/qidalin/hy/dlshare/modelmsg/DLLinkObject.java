// Stand-in for the DuoLiao SDK's DLLinkObject: a link, with the scheme that opens the game.
package com.qidalin.hy.dlshare.modelmsg;

public class DLLinkObject implements DLMediaMessage.IMediaObject {
    public String shareUrl;
    public String schemeUrl;
}
