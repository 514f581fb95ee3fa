/*
 * Provides an on-screen calculator keypad as a LinearLayout that inflates its key views, maps each
 * key id to the text it types, and commits that text into an InputConnection supplied by the host.
 * The host must call init(CalculatorActivity) to size the keys and register itself, and must call
 * setInputConnection before any key has an effect. The enter key hands control back through the
 * activity's requestFinish. The delete key removes the current selection or, when there is none,
 * the character before the cursor.
 */
package obronix.me.beta.accounting.production.calculator;

import obronix.me.beta.R;
import obronix.me.beta.data.source.DataRepository;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.ExtractedText;
import android.view.inputmethod.ExtractedTextRequest;
import android.view.inputmethod.InputConnection;
import android.widget.LinearLayout;
import android.widget.TextView;

public class MyKeyboard extends LinearLayout implements View.OnClickListener {

    private Context context;
    private TextView mButton1, mButton2, mButton3, mButton4, mButton5, mButton6, mButton7, mButton8, mButton9, mButton0, mButtonDelete, mButtonEnter;
    private TextView mButtonOpen, mButtonClose, mButtonPlus, mButtonMinus, mButtonMultiply, mButttonDivide, mButtonComma, mButtonSpace;

    /**
     * Stays null until setInputConnection is called, and onClick returns early while it is null.
     */
    InputConnection inputConnection;
    SparseArray<String> keyValues = new SparseArray<>();
    /**
     * Set by init(CalculatorActivity). Only the enter key uses it, to ask the activity to return
     * its result.
     */
    private CalculatorActivity calculatorActivity;

    public MyKeyboard(Context context) {
        this(context, null, 0);
    }

    public MyKeyboard(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Both shorter constructors delegate here, so inflation and key wiring happen exactly once,
     * whichever constructor is used.
     */
    public MyKeyboard(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {

        LayoutInflater layoutInflater = LayoutInflater.from(context);
        // Attaching to this view makes the keys children of the keyboard, which is why the
        // findViewById calls below can find them.
        layoutInflater.inflate(R.layout.ultra_keyboard_copy, this, true);
        this.context = context;

        mButton1 = (TextView) findViewById(R.id.button_1);
        mButton2 = (TextView) findViewById(R.id.button_2);
        mButton3 = (TextView) findViewById(R.id.button_3);
        mButton4 = (TextView) findViewById(R.id.button_4);
        mButton5 = (TextView) findViewById(R.id.button_5);
        mButton6 = (TextView) findViewById(R.id.button_6);
        mButton7 = (TextView) findViewById(R.id.button_7);
        mButton8 = (TextView) findViewById(R.id.button_8);
        mButton9 = (TextView) findViewById(R.id.button_9);
        mButton0 = (TextView) findViewById(R.id.button_0);
        mButtonDelete = (TextView) findViewById(R.id.button_delete);
        mButtonEnter = (TextView) findViewById(R.id.button_enter);
        mButtonOpen = (TextView) findViewById(R.id.open);
        mButtonClose = (TextView) findViewById(R.id.close);
        mButtonPlus = (TextView) findViewById(R.id.button_plus);
        mButtonMinus = (TextView) findViewById(R.id.button_minus);
        mButtonMultiply = (TextView) findViewById(R.id.button_multiply);
        mButttonDivide = (TextView) findViewById(R.id.button_divide);
        mButtonComma = (TextView) findViewById(R.id.button_comma);
        mButtonSpace = (TextView) findViewById(R.id.button_space);

        mButton1.setOnClickListener(this);
        mButton2.setOnClickListener(this);
        mButton3.setOnClickListener(this);
        mButton4.setOnClickListener(this);
        mButton5.setOnClickListener(this);
        mButton6.setOnClickListener(this);
        mButton7.setOnClickListener(this);
        mButton8.setOnClickListener(this);
        mButton9.setOnClickListener(this);
        mButton0.setOnClickListener(this);
        mButtonDelete.setOnClickListener(this);
        mButtonEnter.setOnClickListener(this);
        mButtonComma.setOnClickListener(this);
        mButtonSpace.setOnClickListener(this);
        mButtonOpen.setOnClickListener(this);
        mButtonClose.setOnClickListener(this);
        mButtonPlus.setOnClickListener(this);
        mButtonMinus.setOnClickListener(this);
        mButtonMultiply.setOnClickListener(this);
        mButttonDivide.setOnClickListener(this);

        // Multiply types "x" and divide types "÷", which CalculatorActivity rewrites to "*" and
        // "/" before evaluating. The comma key types "." so the engine reads decimals such as
        // "2.5". Delete has no entry because it is handled separately.
        keyValues.put(R.id.button_1, "1");
        keyValues.put(R.id.button_2, "2");
        keyValues.put(R.id.button_3, "3");
        keyValues.put(R.id.button_4, "4");
        keyValues.put(R.id.button_5, "5");
        keyValues.put(R.id.button_6, "6");
        keyValues.put(R.id.button_7, "7");
        keyValues.put(R.id.button_8, "8");
        keyValues.put(R.id.button_9, "9");
        keyValues.put(R.id.button_0, "0");
        keyValues.put(R.id.button_plus, "+");
        keyValues.put(R.id.button_minus, "-");
        keyValues.put(R.id.button_multiply, "x");
        keyValues.put(R.id.button_divide, "÷");
        keyValues.put(R.id.open, "(");
        keyValues.put(R.id.close, ")");
        keyValues.put(R.id.button_comma, ".");
        keyValues.put(R.id.button_space, " ");
        keyValues.put(R.id.button_enter, "\n");
    }

    @Override
    public void onClick(View v) {
        if (inputConnection == null)
            return;

        //Enter button
        if (v.getId() == R.id.button_enter) {
            calculatorActivity.requestFinish();
            return;
        } else if (v.getId() == R.id.button_delete) {
            // getSelectedText returns null when nothing is selected, so calling toString throws.
            // The catch then selects the single character before the cursor so that it can be
            // deleted below.
            try {
                inputConnection.getSelectedText(0).toString();
            } catch (Exception e) {
                // nothing selected, select the character before the cursor
                ExtractedTextRequest r = new ExtractedTextRequest();
                ExtractedText extracted = inputConnection.getExtractedText(r, 0);
                // Adds the extracted text's start offset so the cursor is an absolute position in
                // the field rather than an offset within the extracted fragment.
                int cursor = extracted.startOffset + extracted.selectionStart;
                // Selects the character before the cursor, so "12+3" with the cursor after "2" gets selection 1..2.
                inputConnection.setSelection(cursor - 1, cursor);
            }
            // An empty selection falls back to deleting one character before the cursor.
            // Committing "" replaces a non-empty selection, removing it.
            if (TextUtils.isEmpty(inputConnection.getSelectedText(0))) {
                // no selection, so delete previous character
                inputConnection.deleteSurroundingText(1, 0);
            } else {
                // delete the selection
                inputConnection.commitText("", 1);
            }

        } else {
            // Commits the key's text with the cursor placed after it, so pressing "7" after "12+"
            // gives "12+7". Each commit fires the activity's TextWatcher and recomputes the total.
            String value = keyValues.get(v.getId());
            inputConnection.commitText(value, 1);
        }
    }

    public void setInputConnection(InputConnection ic) {
        this.inputConnection = ic;
    }

    /**
     * Must run before enter is pressed, or requestFinish is called on a null activity. It also
     * resizes every key to the screen.
     */
    public void init(CalculatorActivity calculatorActivity){
        this.calculatorActivity = calculatorActivity;
        setKeyboardButtonDimension(calculatorActivity);
    }

    /**
     * Makes every key square, with a side of one quarter of the screen width on a smartphone and
     * one tenth otherwise, minus 56. For example, a 1080-pixel-wide phone gives 270 - 56 = 214
     * pixels per side.
     */
    private void setKeyboardButtonDimension(Activity activity) {
        DisplayMetrics displaymetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        // Holds pixels, since it comes from widthPixels.
        int widthInDp = displaymetrics.widthPixels;

        if (DataRepository.getInstance().isSmartphone()) {
            widthInDp = widthInDp / 4;
        } else {
            widthInDp = widthInDp / 10;
        }

        int height = widthInDp;
        convertPixelsToDp(height);
        height = height - 56;
        // Layout params take pixels. A single params object is shared by all keys, so all of them
        // get the same size and 10-pixel margins.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(height, height);

        lp.setMargins(10, 10, 10, 10);

        mButton1.setLayoutParams(lp);
        mButton2.setLayoutParams(lp);
        mButton3.setLayoutParams(lp);
        mButton4.setLayoutParams(lp);
        mButton5.setLayoutParams(lp);
        mButton6.setLayoutParams(lp);
        mButton7.setLayoutParams(lp);
        mButton8.setLayoutParams(lp);
        mButton9.setLayoutParams(lp);
        mButton0.setLayoutParams(lp);
        mButtonPlus.setLayoutParams(lp);
        mButtonMinus.setLayoutParams(lp);
        mButtonMultiply.setLayoutParams(lp);
        mButttonDivide.setLayoutParams(lp);
        mButtonOpen.setLayoutParams(lp);
        mButtonClose.setLayoutParams(lp);
        mButtonDelete.setLayoutParams(lp);
        mButtonEnter.setLayoutParams(lp);
        mButtonSpace.setLayoutParams(lp);
        mButtonComma.setLayoutParams(lp);
        mButtonEnter.setLayoutParams(lp);

    }

    /**
     * Divides pixels by the density scale, which is densityDpi over 160. For example, 270 pixels
     * at 480 dpi gives a scale of 3 and a result of 90.
     */
    private int convertPixelsToDp(float px) {

        int dp = (int) (px / (context.getResources().getDisplayMetrics().densityDpi / (float) DisplayMetrics.DENSITY_DEFAULT));

        return dp;
    }

}
