/*
 * User profile that Jackson maps to and from the JSON properties name, email, mobileNo, role and
 * userKey; on reading, any property not listed is ignored.
 */
package com.mw.dot.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Profile {
    private String name;
    private String email;
    private String mobileNo;
    private String role;
    /**
     * SignUpActivity leaves it unset, so it is null in the profile sent at sign-up.
     */
    private String userKey;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getMobileNo() {
        return mobileNo;
    }

    public void setMobileNo(String mobileNo) {
        this.mobileNo = mobileNo;
    }

    public String getRole() {
        return role;
    }

    public void setRole(String role) {
        this.role = role;
    }

    public String getUserKey() {
        return userKey;
    }

    public void setUserKey(String userKey) {
        this.userKey = userKey;
    }
}
