/*
 * Fields of one purchase: product, diamond count, currency and amount, role and server, VIP level,
 * order id, free-form user data and pay type.
 */
package com.lorbetia.game.and.structs;

public class PayParams {
    public String productid;
    public String productname;
    public long diamond;
    public String currency;
    public String rechargeid;
    public String amount;
    public String roleid;
    public String rolename;
    public String serverid;
    public String servername;
    public int level;
    public int vip;
    public String orderid;
    public String userdata;
    public int paytype;
    public int config;
}
