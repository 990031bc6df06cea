/*
 * Stand-in for the HTTP library's callback base (com.ys.soul): turns the body into T off the main
 * thread, then gets the result or the error on the main thread.
 */
package com.ys.soul.callback;

import com.ys.soul.model.Response;

public abstract class AbsCallback<T> {

    public abstract T convertResponse(String body) throws Exception;

    public abstract void onSuccess(Response<T> response);

    public void onError(Response<T> response) {
    }
}
