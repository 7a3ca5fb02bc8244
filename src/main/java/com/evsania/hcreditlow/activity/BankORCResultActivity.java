/*
 * Shows a bank card recognised by the OCR capture screen and lets the user correct the number
 * before it is returned. initContent reads the CardInfo extra, strips spaces from the number,
 * looks up a bank code from the bank name and spreads the number across five edit boxes. Pressing
 * OK joins whatever the boxes hold and returns the name, code, number and class with RESULT_OK.
 */
package com.evsania.hcreditlow.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.idcard.CardInfo;
import com.idcard.TFieldID;
import com.evsania.hcreditlow.R;
import com.evsania.hcreditlow.utils.RecordLookup;
import com.turui.bank.ocr.CaptureActivity;

public class BankORCResultActivity extends BasicActivity implements
        View.OnClickListener {

    private String bankName;
    private String bankCode;
    private String cardNumber;
    private String bankClass;

    private EditText numberBox1, numberBox2, numberBox3,numberBox4, numberBox5;//输入的银行卡号分5个地方填

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bank_orc_result);
        initContent();
    }
    
    /**
     * Both ends are clamped to the length, so a short number gives partial or empty pieces instead
     * of throwing. Example: with 10 digits, slice(8,12) gives the last 2 digits and slice(12,16)
     * gives "".
     */
    private String slice(int start, int end) {
        int len = cardNumber.length();
        return cardNumber.substring(Math.min(start, len), Math.min(end, len));
    }

    /**
     * 填写银行卡号
     */
    private void fillNumberBoxes(){
    	numberBox1 = (EditText) findViewById(R.id.tv_bank_number1);
        numberBox2 = (EditText) findViewById(R.id.tv_bank_number2);
        numberBox3 = (EditText) findViewById(R.id.tv_bank_number3);
        numberBox4 = (EditText) findViewById(R.id.tv_bank_number4);
        numberBox5 = (EditText) findViewById(R.id.tv_bank_number5);
        
        // The first four boxes take fixed 4-digit slices; a shorter number leaves later boxes short or empty.
        // Example: 19 digits split 4+4+4+4+3, with the fifth box shown.
        numberBox1.setText(slice(0,4));
        numberBox2.setText(slice(4,8));
        numberBox3.setText(slice(8,12));
        numberBox4.setText(slice(12,16));
        
        if(cardNumber.length()>16){
	        numberBox5.setVisibility(View.VISIBLE);
	        numberBox5.setText(cardNumber.substring(16));
        }else{
        	numberBox5.setVisibility(View.GONE);
        }
    }
    
    /**
     * Each box is trimmed and the pieces are joined in order. The fifth box is read even when it
     * is hidden.
     */
    private void readCardNumber(){
    	String numberStr1 = numberBox1.getText().toString().trim();
		String numbertStr2 = numberBox2.getText().toString().trim();
		String numbertStr3 = numberBox3.getText().toString().trim();
		String numbertStr4 = numberBox4.getText().toString().trim();
		String numbertStr5 = numberBox5.getText().toString().trim();
		
		cardNumber = numberStr1 + numbertStr2 + numbertStr3 + numbertStr4 + numbertStr5;
    }

	void initContent() {
        Intent intent = getIntent();
        findViewById(R.id.header_back).setOnClickListener(this);
        ((TextView) findViewById(R.id.header_title))
                .setText(R.string.bank_bind_orc_result_title);

        CardInfo ci = (CardInfo) intent
                .getSerializableExtra("EXTRA_KEY_RESULT");
        cardNumber = ci.getFieldString(TFieldID.TBANK_NUM);
        cardNumber = cardNumber.replaceAll(" ", "");
        bankName = ci.getFieldString(TFieldID.TBANK_NAME);
        bankClass = ci.getFieldString(TFieldID.TBANK_CLASS);
        // The image is taken from a static field on the capture activity and shown only when it is
        // not null.
        Bitmap recognizedBmp = CaptureActivity.j;
        if (null != recognizedBmp) {
        	((ImageView) findViewById(R.id.imageView1)).setImageBitmap(recognizedBmp);
        }
        // The code is derived from the recognised name, not from anything the user edits.
        bankCode = RecordLookup.getBankCode(bankName);
        findViewById(R.id.tv_bank_orc_result_ok).setOnClickListener(this);

        // With an empty number the boxes keep their layout contents and the fifth box's visibility
        // is left unchanged.
        if (!TextUtils.isEmpty(cardNumber)) {
        	fillNumberBoxes();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        this.finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.header_back:
                this.finish();
                break;
            case R.id.tv_bank_orc_result_ok:
                returnResult();
                break;
        }
    }

    /**
     * The boxes are read first, so the returned number includes the user's edits rather than the
     * raw OCR value.
     */
    void returnResult() {
    	readCardNumber();
        Intent data = new Intent();
        data.putExtra("bankName", bankName);
        data.putExtra("bankCode", bankCode);
        data.putExtra("bankNumber", cardNumber);
        data.putExtra("bankClass", bankClass);
        setResult(Activity.RESULT_OK, data);
        this.finish();
    }
}
