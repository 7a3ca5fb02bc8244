// Stand-in for the TR OCR SDK's TengineID (com.idcard), not served: which recogniser to run.
package com.idcard;

public enum TengineID {
    TIDBANK
}
