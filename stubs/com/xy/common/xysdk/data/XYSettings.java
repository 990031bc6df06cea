/*
 * Stand-in for the sign-in SDK's settings (com.xy.common.xysdk.data) that the service gives at
 * SDK init.
 */
package com.xy.common.xysdk.data;

public class XYSettings {
    /** "0" or empty: logging in needs no ticked agreement. */
    public String agreementSet;
    public String risk_control_status;
    public String logoIconSet;
}
