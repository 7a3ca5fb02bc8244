/*
 * An EditText drawn as a row of password cells: a rounded outer border, a doubled divider between
 * cells, and one filled dot per typed character. onDraw does not call super.onDraw, so the typed
 * text itself never appears, only the dots. onTextChanged records the text length and asks for a
 * redraw. The setters update a field, and the paint where it has one, then invalidate.
 */
package com.evsania.hcreditlow.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.widget.EditText;

import com.evsania.hcreditlow.R;

public class PasswordInputView extends EditText {
  /**
   * These defaults are in sp and are converted to pixels in the constructor before the XML
   * attributes can override them.
   */
  private int borderColor         = 0xffcccccc;
  private float borderWidth         = 3;
  private float borderRadius        = 0;

  private int passwordLength      = 6;
  private int passwordColor       = 0xffcccccc;
  private float passwordWidth       = 8;
  private float passwordRadius      = 0;

  private Paint passwordPaint, borderPaint;
  private int inputLength;

  public PasswordInputView(Context context, AttributeSet attrs) {
    super(context, attrs);

    passwordPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
    // Each conversion truncates to an int. Example: a border width of 3 sp at a scaled density of
    // 2 becomes 6 px.
    borderWidth  = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, borderWidth, displayMetrics);
    borderRadius = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, borderRadius, displayMetrics);
    passwordWidth  = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, passwordWidth, displayMetrics);
    passwordRadius  = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, passwordRadius, displayMetrics);

    // Load attributes
    TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs, R.styleable.PasswordInputView, 0, 0);

    // The integer indices are positions in R.styleable.PasswordInputView. The password length is
    // read from index 6, out of order with the others.
    borderColor         = (int) typedArray.getColor(0, borderColor);
    borderWidth         =       typedArray.getDimension(1, borderWidth);
    borderRadius        =       typedArray.getDimension(2, borderRadius);
    passwordLength      =   typedArray.getInt(6, passwordLength);
    passwordColor       = (int) typedArray.getColor(3, passwordColor);
    passwordWidth       =       typedArray.getDimension(4, passwordWidth);
    passwordRadius      =       typedArray.getDimension(5, passwordRadius);

    typedArray.recycle();

    // The paints are set up only after the attributes are read, so the values from the XML win
    // over the defaults.
    borderPaint.setStrokeWidth(borderWidth);
    borderPaint.setColor(borderColor);
    passwordPaint.setStrokeWidth(passwordWidth);
    passwordPaint.setStyle(Paint.Style.FILL);
    passwordPaint.setColor(passwordColor);
  }

  public int getBorderColor(){
    return this.borderColor;
  }

  public float getBorderRadius(){
    return this.borderRadius;
  }

  public float getBorderWidth(){
    return this.borderWidth;
  }

  public int getPasswordColor(){
    return this.passwordColor;
  }

  public int getPasswordLength(){
    return this.passwordLength;
  }

  public float getPasswordRadius(){
    return this.passwordRadius;
  }

  public float getPasswordWidth(){
    return this.passwordWidth;
  }

  @Override
  protected void onDraw(Canvas canvas) {
    // Width and height are integers, so every cell position below uses integer division.
    int width  = getWidth();
    int height = getHeight();

    RectF r1 = new RectF(0, 0, width, height);

    borderPaint.setColor(borderColor);
    // borderPaint keeps Paint's default FILL style, so this paints a solid rounded block. The
    // white block inset 3 px over it leaves a 3 px border ring.
    canvas.drawRoundRect(r1, borderRadius, borderRadius, borderPaint);

    // 边框内缩3像素
    int pixlRound=3;
    RectF r2 = new RectF(r1.left+pixlRound, r1.top+pixlRound, r1.right-pixlRound, r1.bottom-pixlRound);
    // 画白色Rect，修饰圆角和边框
    borderPaint.setColor(Color.WHITE);
    //绘制白框
    canvas.drawRoundRect(r2, borderRadius, borderRadius, borderPaint);
    borderPaint.setColor(borderColor);

    borderPaint.setStrokeWidth(3);
    // Draws the first line of each divider at width * i / passwordLength. Example: width 600 and
    // length 6 give x = 100, 200, 300, 400, 500.
    for (int i = 1; i < passwordLength; i++) {
      float startX =  width * i / passwordLength;

      canvas.drawLine(startX, 0, startX, height, borderPaint);
    }
    //画中间白色分割线
    borderPaint.setColor(Color.WHITE);
    borderPaint.setStrokeWidth(8);
    // Draws an 8 px white line shifted 6 px right, followed by a 3 px border-colour line shifted
    // 11 px. Together they form a double divider. Example: for i = 1 at width 600, the grey lines
    // sit at 100 and 111 with white between.
    for (int i = 1; i < passwordLength; i++) {
      float startX =  width * i / passwordLength + pixlRound+pixlRound;

      canvas.drawLine(startX, 0, startX, height+8, borderPaint);
    }

    borderPaint.setColor(borderColor);
    borderPaint.setStrokeWidth(3);
    for (int i = 1; i < passwordLength; i++) {
      float startX =  width * i / passwordLength + pixlRound+8;

      canvas.drawLine(startX, 0, startX, height, borderPaint);
    }
    // 画密码圆点
    float cx = height / 2;
    float cy = width / passwordLength /2;
    // Dots after the first shift 8 px right to sit past the double divider, with passwordWidth as
    // the radius. Example: width 600 and length 6 put dots at x = 50, 158, 258 and so on.
    for (int i = 0; i < inputLength; i++) {
      canvas.drawCircle(i == 0 ? width * i / passwordLength + cy :
                      width * i / passwordLength + cy+8,
              cx, passwordWidth, passwordPaint);
    }
  }

  @Override
  protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
    super.onTextChanged(text, start, lengthBefore, lengthAfter);

    String inputStr = text.toString();
    // The dot count follows the full text length. This view does not cap it at passwordLength.
    inputLength = inputStr.length();

    invalidate();
  }

  /**
   * Each setter stores the value, updates the matching paint where there is one, and invalidates.
   * onDraw later resets the border stroke to 3 and 8 for the dividers.
   */
  public void setBorderColor(int borderColor) {
    this.borderColor = borderColor;

    this.borderPaint.setColor(borderColor);

    invalidate();
  }

  public void setBorderRadius(float borderRadius) {
    this.borderRadius = borderRadius;

    invalidate();
  }

  public void setBorderWidth(float borderWidth) {
    this.borderWidth = borderWidth;

    this.borderPaint.setStrokeWidth(borderWidth);

    invalidate();
  }

  public void setPasswordColor(int passwordColor) {
    this.passwordColor = passwordColor;

    passwordPaint.setColor(passwordColor);

    invalidate();
  }

  /**
   * Must be positive, because onDraw divides the width by it.
   */
  public void setPasswordLength(int passwordLength) {
    this.passwordLength = passwordLength;

    invalidate();
  }

  public void setPasswordRadius(float passwordRadius) {
    this.passwordRadius = passwordRadius;

    invalidate();
  }

  public void setPasswordWidth(float passwordWidth) {
    this.passwordWidth = passwordWidth;

    passwordPaint.setStrokeWidth(passwordWidth);

    invalidate();
  }
}
