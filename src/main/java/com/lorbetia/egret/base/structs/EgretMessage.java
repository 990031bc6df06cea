/*
 * Builds the message sent back for an action: numeric status code, action name text, the payload
 * serialized to JSON by fastjson, and error text. The two enums map symbolic names to these wire
 * values, and ActionName.fromString maps a wire name back to its constant.
 */
package com.lorbetia.egret.base.structs;

import com.alibaba.fastjson.JSON;

public class EgretMessage {
    // 代码编号
    public enum MessageCode {
        Failed(0),
        Success(1),
        InitFailed(1001),
        Canceled(1002);

        private final int code;

        MessageCode(int code) {
            this.code = code;
        }

        public int getValue() {
            return this.code;
        }
    }

    public enum ActionName {
        Init("init"),
        Login("login"),
        Logout("logout"),
        Order("order"),
        Pay("pay"),
        Share("share"),
        Tracking("tracking"),
        Reboot("reboot"), // 重启游戏
        SetClipboard("setClipboard"), // 设置剪切板
        ShowUserCenter("showUserCenter"),
        ShowFloattingButton("showFloattingButton"),
        HideFloattingButton("hideFloattingButton"),
        Command("command"),
        ExitGame("exitGame");

        private final String action;

        ActionName(String action) {
            this.action = action;
        }

        // 枚举方法
        public String getValue() {
            return this.action;
        }

        // 根据字符串获取枚举类型
        public static ActionName fromString(String text) {
            // Matching ignores case, so "LOGIN" gives Login; a null or unknown name returns null,
            // which callers must check before use.
            if (text != null) {
                for (ActionName actionName : ActionName.values()) {
                    if (text.equalsIgnoreCase(actionName.action)) {
                        return actionName;
                    }
                }
            }
            return null;
        }
    }

    public int code;
    public String action;
    public String errorMessage;
    public String message;

    public static EgretMessage encode(MessageCode code, ActionName action, Object message, String error) {
        EgretMessage msg = new EgretMessage();
        // code and action are read directly, so both must be non-null.
        msg.code = code.getValue();
        msg.action = action.getValue();
        // The payload always becomes JSON text, so a String payload ends up quoted: ok becomes
        // "ok" with the quotes included.
        msg.message = JSON.toJSONString(message);
        msg.errorMessage = error;
        return msg;
    }
}
