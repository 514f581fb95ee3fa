/*
 * A TextInputLayout that builds its own TextInputEditText and treats the typed text as a script
 * expression run by the Rhino engine. When the field loses focus, a numeric result replaces the
 * text and the expression is kept. When it regains focus, the expression is shown again. setHint,
 * setText and getText all go to the inner field, so getText returns what is shown, usually the
 * result.
 */
package obronix.me.beta.accounting.util;

import obronix.me.beta.R;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import javax.script.ScriptEngine;
import javax.script.ScriptEngineManager;
import javax.script.ScriptException;

public class TextInputLayoutFormula extends TextInputLayout {

    private TextInputEditText editText;
    private Double total;
    /**
     * The text read at the last blur; isFormula is true only after it evaluated to a number, and
     * only then is it restored on focus.
     */
    private String expression;
    private boolean isFormula;

    public TextInputLayoutFormula(Context context) {
        this(context, null);
    }

    public TextInputLayoutFormula(Context context, AttributeSet attrs) {
        this(context, attrs, R.style.Widget_MaterialComponents_TextInputEditText_OutlinedBox);
    }

    public TextInputLayoutFormula(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr);
    }

    private void init(final Context context, AttributeSet attrs, int defStyleAttr) {

        // Lets this layout draw itself as well as its children.
        setWillNotDraw(false);
        editText = new TextInputEditText(getContext());
        createEditBox(editText);

        final ScriptEngineManager mgr = new ScriptEngineManager();
        final ScriptEngine engine = mgr.getEngineByName("rhino");

        // On focus the formula is shown, on blur it is evaluated and its result shown
        editText.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus) {
                    if(isFormula) {
                        editText.setText(expression);
                    }
                } else {
                    // For example, "2*3+1" shows "7.0" on blur and "2*3+1" again on focus; empty
                    // text skips evaluation and leaves isFormula as it was.
                    expression = editText.getText().toString();
                    if(expression.length() > 0) {
                        try
                        {
                            engine.eval(expression);
                            Object value = engine.eval(expression);
                            if(!(value instanceof Number)) {
                                throw new ScriptException("Result is not a number");
                            }
                            double result = ((Number)value).doubleValue();
                            editText.setText("" + result);
                            isFormula = true;
                        }
                        catch(ScriptException e) {
                            // A failed or non-numeric evaluation keeps the typed text and marks
                            // the field with an error.
                            isFormula = false;
                            editText.setError("Formula non valid");
                        }
                    }
                }
            }
        });
    }

    private void createEditBox(TextInputEditText editText) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Padding values are raw pixels, not dp.
        editText.setPadding(16, 10, 16, 00);
        editText.setLayoutParams(params);
        addView(editText);
        editText.setHintTextColor(getResources().getColor(R.color.obronix_text_light_gray));
    }

    public void setHint(String hint) {
        editText.setHint(hint);
    }

    /**
     * Only the shown text changes; a stored expression is still restored on the next focus if
     * isFormula is true.
     */
    public void setText(String text) {
        editText.setText(text);
    }

    public String getText() {
        return editText.getText().toString();
    }
}
