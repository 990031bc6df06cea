/*
 * Stand-in for the sign-in SDK's MiniGameInfoResp (com.xy.common.xysdk.data): the player's role in
 * the mini-game and in the game, to choose between.
 */
package com.xy.common.xysdk.data;

import java.io.Serializable;

public class MiniGameInfoResp implements Serializable {
    public String openId;
    public PlayerInfo miniPlayerInfo;
    public PlayerInfo playerInfo;

    public static class PlayerInfo implements Serializable {
        public String rName;
        /** Last login, in Unix seconds, as text. */
        public String loginTime;
    }
}
