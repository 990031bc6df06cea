/*
 * Result callback for doAuth: the accepted user, or a code (-1 for network failures) and message.
 */
package com.lorbetia.game.and.structs;

public interface AuthDelegate {
    void onSuccess(AuthUser user);

    void onFault(int code, String message);
}
