// Stand-in for the TR OCR SDK's bank-card capture screen (com.turui.bank.ocr.CaptureActivity), not
// served. The statics are the ones the app sets and reads: b_3 (engine kind), h (its extra setting),
// c_3 (request code and the "card read" result code, with extra "cardinfo") and j (the picture of the
// last card read). Reading a card needs the started OCR engine passed as extra "engine"; the engine
// stand-in never starts (its licence check always refuses), so this screen reads no card: it returns
// TRCardScan.n with no card and closes.
package com.turui.bank.ocr;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.idcard.TengineID;
import com.ui.card.TRCardScan;

public class CaptureActivity extends Activity {
    public static TengineID b_3;
    public static String h;
    public static int c_3 = 5011;
    public static Bitmap j;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The extra "engine" is never a started engine (TRECAPIImpl.TR_StartUP always refuses), and
        // nothing is recognised without it.
        j = null;
        setResult(TRCardScan.n, new Intent());
        finish();
    }
}
