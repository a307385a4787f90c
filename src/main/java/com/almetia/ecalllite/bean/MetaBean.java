package com.almetia.ecalllite.bean;

/**
 * Status part of every server reply: code 0 means success, any other code comes with a message.
 */
public class MetaBean {

    public int code;
    public String message;

    public boolean isOk() {
        return code == 0;
    }
}
