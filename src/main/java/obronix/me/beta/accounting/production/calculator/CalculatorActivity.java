/*
 * Hosts a calculator screen whose formula field is typed only through MyKeyboard. It seeds the
 * field from the launching Intent's "total" and "exp" extras, re-evaluates the formula with a
 * Rhino script engine after every edit, and shows the result as "= value". When the keyboard's
 * enter key calls requestFinish, the displayed result and the formula go back to the caller as
 * "resultTotal" and "resultExpression" with RESULT_OK.
 */
package obronix.me.beta.accounting.production.calculator;

import obronix.me.beta.R;
import obronix.me.beta.utils.Util;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import javax.script.ScriptEngine;
import javax.script.ScriptEngineManager;

public class CalculatorActivity extends AppCompatActivity {

    private TextView total;
    EditText editTextFormula;
    ScriptEngine engine;
    ScriptEngineManager mgr;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keep the system soft keyboard away; input comes from MyKeyboard
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM,
                WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);

        setContentView(R.layout.activity_calculator);
        Intent intent = getIntent();
        double totalIntent = intent.getDoubleExtra("total",0);
        // String concatenation turns a missing "exp" extra into the text "null", and that text is
        // what Util.isStringNull then receives.
        String expIntent = "" + intent.getStringExtra("exp");
        // With no usable expression but a nonzero total, the total's text becomes the expression,
        // so a total of 12.5 seeds the field with "12.5".
        if (!Util.isStringNull(totalIntent+"") && Util.isStringNull(expIntent) && totalIntent != 0){
            expIntent = totalIntent+"";
        }
        ScriptEngineManager mgr = new ScriptEngineManager();
        engine = mgr.getEngineByName("rhino");
        total = (TextView) findViewById(R.id.text_total);
        editTextFormula = (EditText) findViewById(R.id.edit);
        MyKeyboard keyboard = findViewById(R.id.keyboard);

        if (!Util.isStringNull(totalIntent+"")&& !Util.isStringNull(expIntent) && totalIntent != 0){
            total.setText(totalIntent+"");
            editTextFormula.setText(expIntent);
        }

        keyboard.init(this);
        editTextFormula.setTextIsSelectable(true);
        // The keyboard commits text straight into the field through this connection, and it
        // ignores every click until the connection is set.
        keyboard.setInputConnection(editTextFormula.onCreateInputConnection(new EditorInfo()));
        editTextFormula.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                String expression = editTextFormula.getText().toString();
                try {
                    //Preprocess expression as needed before passing it to engine.eval()
                    String preprocessedExpression = expression.replaceAll("x", "*").replaceAll("÷", "/");
                    engine.eval(preprocessedExpression);
                    // A syntax error such as a trailing "+", a null engine, or a result that isn't
                    // a Double all land in the catch and blank the total. For example, "2x3" is
                    // evaluated as "2*3".
                    double res = (Double)engine.eval(preprocessedExpression);
                    total.setText("= "+res);

                } catch (Exception e) {
                    total.setText("");
                }
            }
        });
    }

    /**
     * Reads the result back from the total label, so "= 6.0" loses its "=" and spaces to become
     * "6.0". A blank label, left by an invalid formula, makes parseDouble throw, so a toast
     * appears and the activity stays open.
     */
    public void requestFinish(){
        String expression = editTextFormula.getText().toString();
        String resultTotal = total.getText().toString().replaceAll("=","");
        resultTotal = resultTotal.replace(" ","");
        Double resultTotalDouble;
        try{
            resultTotalDouble = Double.parseDouble(resultTotal);
            Intent returnIntent = new Intent();
            returnIntent.putExtra("resultTotal",resultTotalDouble);
            returnIntent.putExtra("resultExpression",expression);
            setResult(RESULT_OK,returnIntent);
            finish();
        }catch (Exception e){
            Toast.makeText(this,getText(R.string.calculator_error),Toast.LENGTH_SHORT).show();
        }

    }
}
