/*
 * Reports a typed result, a JSON-RPC error object, or a Volley network error.
 */
package com.lorbetia.egret.base.structs;

import com.android.volley.VolleyError;

public interface JRPCDelegate<R,E> {
    void onSuccess(R result);
    void onFault(JRPCResponse.ErrorObject<E> error);
    void onFault(VolleyError error);
}
