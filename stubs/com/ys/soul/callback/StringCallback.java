/*
 * Stand-in for the HTTP library's StringCallback (com.ys.soul): the body as it came.
 */
package com.ys.soul.callback;

public abstract class StringCallback extends AbsCallback<String> {

    @Override
    public String convertResponse(String body) {
        return body;
    }
}
