/*
 * JSON-RPC 2.0 response: result on success, or error with code, message and typed data.
 */
package com.lorbetia.egret.base.structs;

public class JRPCResponse<T, E> {
    public String jsonrpc = "2.0";
    public T result;
    public int id = 0;

    public static class ErrorObject<E> {
        public int code;
        public String message;
        public E data;
    }

    public ErrorObject<E> error;
}
