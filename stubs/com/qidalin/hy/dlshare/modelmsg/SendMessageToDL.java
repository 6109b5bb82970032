// Stand-in for the DuoLiao SDK's SendMessageToDL: a share request.
package com.qidalin.hy.dlshare.modelmsg;

public final class SendMessageToDL {
    private SendMessageToDL() {
    }

    public static class Req {
        public String transaction;
        public DLMediaMessage mediaMessage;
        public int scene;
    }
}
