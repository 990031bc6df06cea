/*
 * JSON-RPC 2.0 request body with typed params; id defaults to 0.
 */
package com.lorbetia.egret.base.structs;

public class JRPCRequest<T> {
    public String jsonrpc = "2.0";
    public String method;
    public T params;
    public int id = 0;
}
