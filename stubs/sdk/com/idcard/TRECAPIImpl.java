// Stand-in for the TR OCR SDK's engine TRECAPIImpl (com.idcard), not served. The vendor engine is a
// licensed native library with a built-in expiry; TR_StartUP is that licence/expiry check. This
// stand-in has no engine and no key: TR_GetEngineTimeKey gives no key and TR_StartUP always refuses
// with TR_TIME_OUT (the app then shows its own "engine expired" toast), so the engine never starts.
package com.idcard;

import android.content.Context;

import java.io.Serializable;

public class TRECAPIImpl implements Serializable {
    public String TR_GetEngineTimeKey() {
        return "";
    }

    public TStatus TR_StartUP(Context context, String timeKey) {
        return TStatus.TR_TIME_OUT;
    }
}
