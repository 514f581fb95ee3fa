/*
 * Shows a dialog asking for one certificate name and passes a non-empty name to the certificate
 * presenter. show builds a new dialog each time and focuses the text field with the keyboard open;
 * save or cancel dismiss it. close works only after show has created the dialog.
 */
package obronix.me.beta.employees_module.popup;

import obronix.me.beta.R;
import obronix.me.beta.employees_module.newCertificate.NewCertificateContract;
import obronix.me.beta.utils.Util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

public class NewCertificatePopup {

    private Activity activity;

    private TextView save,cancel;

    private NewCertificateContract.Presenter mPresenter;

    private AlertDialog alertDialog;

    public NewCertificatePopup(Activity activity,NewCertificateContract.Presenter presenter) {
        this.activity = activity;
        this.mPresenter = presenter;
    }

    public void show() {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);
        // Inflating with a null parent suits dialog content, since the dialog supplies its own
        // window.
        View dialogView = activity.getLayoutInflater().inflate(R.layout.new_attribute_popup, null);
        dialogBuilder.setView(dialogView);

        alertDialog = dialogBuilder.create();

        save = (TextView) dialogView.findViewById(R.id.feedback_save);
        cancel = (TextView) dialogView.findViewById(R.id.feedback_cancel);

        EditText certificateName = (EditText) dialogView.findViewById(R.id.weatherEditText);

        // The keyboard is asked for here and again through the window's soft input mode, so it
        // shows when the dialog opens.
        InputMethodManager imm =
                (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        certificateName.requestFocus();
        imm.showSoftInput(certificateName, InputMethodManager.SHOW_IMPLICIT);

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });

        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String name = certificateName.getText().toString();

                // An empty name leaves the dialog open with an error on the field.
                if (Util.isStringNull(name)) {
                    certificateName.setError(activity.getString(R.string.new_certificates_error));
                    return;
                }

                mPresenter.saveCertificateName(name);

                close();
            }
        });

        alertDialog.show();

        // Tapping outside no longer dismisses it, so it closes through its buttons or the back
        // key.
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        // A transparent window background leaves only the inflated layout's own background
        // visible.
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    public void close() {
        alertDialog.dismiss();
    }
}
