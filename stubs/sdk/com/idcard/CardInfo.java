// Stand-in for the TR OCR SDK's CardInfo (com.idcard), not served: the fields read from a card.
package com.idcard;

import java.io.Serializable;
import java.util.EnumMap;

public class CardInfo implements Serializable {
    private final EnumMap<TFieldID, String> fields = new EnumMap<TFieldID, String>(TFieldID.class);

    public String getFieldString(TFieldID id) {
        return fields.get(id);
    }
}
