// Stand-in for the Yuni SDK's AuthResult: a status (200 on success), the raw answer and a message.
package com.uneed.yunisdk.bean;

public class AuthResult {
    public int status;
    private final String rawData;
    private final String message;

    public AuthResult(int status, String rawData, String message) {
        this.status = status;
        this.rawData = rawData;
        this.message = message;
    }

    public String getRawData() {
        return rawData;
    }

    public String getMessage() {
        return message;
    }
}
