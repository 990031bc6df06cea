/*
 * Reply carrying an error number together with a text message.
 */
package com.lorbetia.game.and.structs;

public class SurveyResult {
    public int errno;
    public String msg;
}
