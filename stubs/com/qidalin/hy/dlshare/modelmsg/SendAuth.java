// Stand-in for the DuoLiao SDK's SendAuth: a sign-in request.
package com.qidalin.hy.dlshare.modelmsg;

public final class SendAuth {
    private SendAuth() {
    }

    public static class Req {
        public String scope;
        public String state;
    }
}
