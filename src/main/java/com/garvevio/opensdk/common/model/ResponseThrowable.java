package com.garvevio.opensdk.common.model;

/**
 * An error as "code:message". The String constructor reads that form back, so an error string
 * keeps its code; any other string gets code -1.
 */
public class ResponseThrowable {
    public int code;
    public String message;

    public ResponseThrowable(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public ResponseThrowable(String error) {
        int colon = error.indexOf(':');
        try {
            code = Integer.parseInt(error.substring(0, colon));
            message = error.substring(colon + 1);
        } catch (RuntimeException e) {
            code = -1;
            message = error;
        }
    }

    @Override
    public String toString() {
        return code + ":" + message;
    }
}
