package com.almetia.ecalllite.bean;

/**
 * Plain field holder the server returns on sign-in; the token is sent back with later requests.
 */
public class LoginTokenBean {

    public String token;
}
