package com.weltario.play.bean;

/**
 * A server answer: code 1 is success, any other code an error that showServiceInfo explains.
 */
public class SucessBean {
    private int code;
    private String message;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
