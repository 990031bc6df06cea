/*
 * Result of ro3.ClientInfoGet; ConnectCenter copies its three URLs into settings.
 */
package com.lorbetia.game.and.structs;

public class ClientInfo {
    public String cdn_url;
    public String sdk_url;
    public String app_url;
    public String platform_name;
}
