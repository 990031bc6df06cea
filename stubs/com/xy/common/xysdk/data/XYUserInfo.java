/*
 * Stand-in for the sign-in SDK's XYUserInfo (com.xy.common.xysdk.data): the signed-in user as the
 * service describes it (id, token, status, verifyId, isreg) and what the screens add.
 */
package com.xy.common.xysdk.data;

public class XYUserInfo {
    public String id;
    public String token;
    public String account;
    public String password;
    public String type;
    public String isreg;
    public String status;
    public String verifyId;

    /** The account was created by this login. */
    public boolean isRegistered() {
        return "1".equals(isreg);
    }
}
