/*
 * Result of ro3.VersionInfoGet; checkUpdate forwards all fields except version.
 */
package com.lorbetia.game.and.structs;

public class VersionInfo {
    public boolean upgrade;
    public String[] version_list;
    public String version;
    public int packstate;
}
