// Stand-in for the Getui push SDK's GTCmdMessage (com.igexin.sdk.message), not served: the result of
// a command (set tag = 10009, feedback = 10006) handed to GTIntentService.onReceiveCommandResult.
package com.igexin.sdk.message;

import java.io.Serializable;

public class GTCmdMessage implements Serializable {
    private final int action;

    public GTCmdMessage(int action) {
        this.action = action;
    }

    public int getAction() {
        return action;
    }
}
