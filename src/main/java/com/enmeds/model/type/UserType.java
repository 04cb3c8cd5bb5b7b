package com.enmeds.model.type;

/**
 * The kind of account a UserVO belongs to.
 */
public enum UserType {
    USER
}
