/*
 * Stand-in for the sign-in SDK's XY_HistoryInfo (com.xy.common.xysdk.bean): an account saved on
 * the device.
 */
package com.xy.common.xysdk.bean;

public class XY_HistoryInfo {
    private String phone;
    private String password;
    private long time;
    private String uid;
    private String token;
    private String type;
    private String is_share_token;
    private String ispasw;

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getIs_share_token() {
        return is_share_token;
    }

    public void setIs_share_token(String is_share_token) {
        this.is_share_token = is_share_token;
    }

    public void setIspasw(String ispasw) {
        this.ispasw = ispasw;
    }
}
