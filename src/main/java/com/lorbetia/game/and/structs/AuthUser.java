/*
 * Result of auth.Auth: the game account number and its token.
 */
package com.lorbetia.game.and.structs;

public class AuthUser {
    public int account;
    public String token;
}
