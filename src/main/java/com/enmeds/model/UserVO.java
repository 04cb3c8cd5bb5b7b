/*
 * A bean with no logic. userId, turned into a string, is the key that the tests pass to the
 * profile, photo and address calls.
 */
package com.enmeds.model;

import com.enmeds.model.type.UserType;

import java.util.UUID;

/**
 * A user account: login name, password, profile and the tokens sent with sign-up, password change
 * and push registration.
 */
public class UserVO {

    /**
     * userId is null until set, so calling toString on it before the account exists throws.
     */
    private UUID userId;
    private String userName;
    private String password;
    private String firstName;
    private String emailId;
    private String mobileNo;
    /**
     * UserType has the single constant USER, so this field is either USER or null.
     */
    private UserType userType;
    /**
     * Both token fields are free strings. Nothing here says which one a request fills; that is up
     * to the caller.
     */
    private String tokenInformation;
    private String fireBaseToken;

    public UUID getUserId() { return userId; }
    public void setUserId(UUID userId) { this.userId = userId; }
    public String getUserName() { return userName; }
    public void setUserName(String userName) { this.userName = userName; }
    public String getPassword() { return password; }
    public void setPassword(String password) { this.password = password; }
    public String getFirstName() { return firstName; }
    public void setFirstName(String firstName) { this.firstName = firstName; }
    public String getEmailId() { return emailId; }
    public void setEmailId(String emailId) { this.emailId = emailId; }
    public String getMobileNo() { return mobileNo; }
    public void setMobileNo(String mobileNo) { this.mobileNo = mobileNo; }
    public UserType getUserType() { return userType; }
    public void setUserType(UserType userType) { this.userType = userType; }
    public String getTokenInformation() { return tokenInformation; }
    public void setTokenInformation(String tokenInformation) { this.tokenInformation = tokenInformation; }
    public String getFireBaseToken() { return fireBaseToken; }
    public void setFireBaseToken(String fireBaseToken) { this.fireBaseToken = fireBaseToken; }
}
