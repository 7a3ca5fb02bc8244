// Stand-in for the TR OCR SDK's TFieldID (com.idcard), not served: fields of a recognised card.
package com.idcard;

public enum TFieldID {
    TBANK_NUM, TBANK_NAME, TBANK_CLASS
}
