package com.elvoto.enmart.services;

/**
 * The body of the login request: the mobile number as userName and the password.
 */
public class LoginVO {

    private String userName;
    private String password;

    public LoginVO() {
    }

    public LoginVO(String userName, String password) {
        this.userName = userName;
        this.password = password;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
