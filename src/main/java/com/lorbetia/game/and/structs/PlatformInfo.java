/*
 * Extends PlatformUser with platform, channel, device layout and app details; PlatformBase fills
 * only the account and token.
 */
package com.lorbetia.game.and.structs;

public class PlatformInfo extends PlatformUser {
    public String CENTER_URI;
    public String platform_name;
    public String os;
    public String channel;
    public String subchannel;
    public String version;
    public String identity;

    public int notchHeight;
    public int bottomMenuHeight;

    public String appid;
    public String gameid;
    public int packstate;
}
