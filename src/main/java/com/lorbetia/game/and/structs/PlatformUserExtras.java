/*
 * Extra profile fields that may come with a platform user.
 */
package com.lorbetia.game.and.structs;

public class PlatformUserExtras {
    public String nickname;
    public String avatar;
    public String email;
    public String openid;
}
