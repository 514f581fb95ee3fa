/*
 * Dialog fragment that shows a single text field in an AlertDialog and, on OK, passes the typed
 * text to the registered TextEditor listener together with a fixed colour.
 */
package obronix.me.beta.camera.edit;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;

/**
 * Dialog of the photo editor for typing a text to put on the photo. Done hands the text and its
 * colour to the listener; an empty text is not added.
 */
public class TextEditorDialogFragment extends DialogFragment {

    /**
     * Tag under which show adds the dialog to the fragment manager.
     */
    public static final String TAG = TextEditorDialogFragment.class.getSimpleName();

    public interface TextEditor {
        void onDone(String inputText, int colorCode);
    }

    private TextEditor textEditor;

    /**
     * Returns the fragment so the caller can register its listener after showing it; the listener
     * is read only when OK is pressed.
     */
    public static TextEditorDialogFragment show(AppCompatActivity appCompatActivity) {
        TextEditorDialogFragment fragment = new TextEditorDialogFragment();
        fragment.show(appCompatActivity.getSupportFragmentManager(), TAG);
        return fragment;
    }

    public void setOnTextEditorListener(TextEditor textEditor) {
        this.textEditor = textEditor;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final EditText editText = new EditText(requireContext());
        // The field's text colour matches the colour later reported to onDone.
        editText.setTextColor(Color.RED);
        return new AlertDialog.Builder(requireContext())
                .setView(editText)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    String text = editText.getText().toString();
                    // Empty text or a missing listener makes OK just close the dialog.
                    if (!text.isEmpty() && textEditor != null) {
                        textEditor.onDone(text, Color.RED);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }
}
