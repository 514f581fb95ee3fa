/*
 * Shows a warning dialog about picture quality that stays open when the user touches outside it.
 * Pressing the confirm area closes the dialog. If the checkbox is ticked at that moment, it also
 * stores true under "hide_popup_warning" in the default shared preferences, so the choice persists
 * across launches.
 */
package obronix.me.beta.cameraBurst.Util;

import obronix.me.beta.R;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class PopupManager {

  public static void showWarningQualityPopup(final Context context) {
    AlertDialog.Builder builder = new AlertDialog.Builder(context);
    // Get the layout inflater
    LayoutInflater inflater = LayoutInflater.from(context);
    View view = inflater.inflate(R.layout.quality_popup_layout, null);
    builder.setView(view);
    final android.app.AlertDialog alertDialog = builder.create();
    TextView subtitle = view.findViewById(R.id.subtitle);
    TextView subtitle2 = view.findViewById(R.id.subtitle3);
    final CheckBox checkbox = view.findViewById(R.id.checkbox);
    RelativeLayout sendRelative = (RelativeLayout) view.findViewById(R.id.generate_relative);
    sendRelative.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        if (checkbox.isChecked()) {
          SharedPreferences sharedPref =
              PreferenceManager.getDefaultSharedPreferences(context);
          SharedPreferences.Editor editor = sharedPref.edit();
          editor.putBoolean("hide_popup_warning", true);
          // commit writes synchronously before the dialog is dismissed, unlike apply, which writes
          // in the background.
          editor.commit();
        }
        alertDialog.dismiss();
      }
    });
    alertDialog.show();
    // Only touches outside the dialog are blocked; the dialog keeps the default cancelable
    // setting, so the back key can still close it.
    alertDialog.setCanceledOnTouchOutside(false);

    // Apply the custom background colour to the AlertDialog
    alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
  }
}
