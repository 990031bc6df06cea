/*
 * Stand-in for the sign-in SDK's EncryptedData (com.xy.common.xysdk.bean): an encrypted answer
 * (content from the account login, data from the auto-login) and the key to open it with.
 */
package com.xy.common.xysdk.bean;

public class EncryptedData {
    public String content;
    public String data;
    public String key;
}
