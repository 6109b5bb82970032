// Stand-in for the MostOne SDK's BeanMAuth: the sign-in request and its answer.
package com.mostone.open.sdk.model;

public final class BeanMAuth {
    private BeanMAuth() {
    }

    public static class Req {
        public String state;
    }

    public static class Resp extends BeanMResp {
        public String authCode;
        public String state;
    }
}
