/*
 * Stand-in for the Alibaba OpenAccount SDK (sign-in), which no package registry serves. It keeps
 * its open accounts on the device and issues session tokens the backend stand-in validates.
 */
package com.alibaba.sdk.android.openaccount.model;

/**
 * The open account behind a session. mobile is empty for an account made by a third-party login.
 */
public class User {
    public String id;
    public String mobile;
}
