/*
 * Plain holder pairing an action name with its data text.
 */
package com.lorbetia.egret.base.structs;

public class CommandData {
    // 游戏调动游戏的数据结构
    public String action;
    public String data;
}
