// Stand-in for the TR OCR SDK's TStatus (com.idcard), not served: engine status codes.
package com.idcard;

public enum TStatus {
    TR_OK, TR_FAIL, TR_TIME_OUT, TR_BUILD_ERR
}
