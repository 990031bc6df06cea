/*
 * Platform SDK login data; doAuth sends the access token, uid and account.
 */
package com.lorbetia.game.and.structs;

public class PlatformUser extends AuthUser {
    public String platform_uid;
    public String platform_account;

    public String platform_access_token;
    public String platform_refresh_token;

    public PlatformUserExtras extras;
}
