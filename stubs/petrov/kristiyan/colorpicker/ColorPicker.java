// Stand-in for ColorPicker (petrov.kristiyan.colorpicker), which no registry here serves: a dialog with a
// grid of colour swatches; a tap on one ("fast choose") hands its position and colour to the listener and
// closes the dialog, cancelling calls onCancel().
package petrov.kristiyan.colorpicker;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.View;
import android.widget.GridLayout;

import java.util.ArrayList;

public class ColorPicker {

    public interface OnFastChooseColorListener {
        void setOnFastChooseColorListener(int position, int color);

        void onCancel();
    }

    private final Activity activity;
    private String title;
    /**
     * Without setColors the grid here is empty; the library shows its own default palette in that
     * case.
     */
    private ArrayList<String> colors = new ArrayList<>();
    private int columns = 5;
    private OnFastChooseColorListener listener;

    public ColorPicker(Activity activity) {
        this.activity = activity;
    }

    public ColorPicker setTitle(String title) {
        this.title = title;
        return this;
    }

    public ColorPicker setColors(ArrayList<String> colors) {
        this.colors = colors;
        return this;
    }

    public ColorPicker setColumns(int columns) {
        this.columns = columns;
        return this;
    }

    public ColorPicker setOnFastChooseColorListener(OnFastChooseColorListener listener) {
        this.listener = listener;
        return this;
    }

    public void show() {
        GridLayout grid = new GridLayout(activity);
        grid.setColumnCount(columns);
        int size = Math.round(40 * activity.getResources().getDisplayMetrics().density);
        final Dialog[] dialog = new Dialog[1];
        for (int i = 0; i < colors.size(); i++) {
            final int position = i;
            final int color = Color.parseColor(colors.get(i));
            View swatch = new View(activity);
            swatch.setBackgroundColor(color);
            GridLayout.LayoutParams lp = new GridLayout.LayoutParams();
            lp.width = size;
            lp.height = size;
            lp.setMargins(4, 4, 4, 4);
            swatch.setOnClickListener(v -> {
                if (listener != null) listener.setOnFastChooseColorListener(position, color);
                dialog[0].dismiss();
            });
            grid.addView(swatch, lp);
        }
        dialog[0] = new AlertDialog.Builder(activity)
                .setTitle(title)
                .setView(grid)
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface d) {
                        if (listener != null) listener.onCancel();
                    }
                })
                .show();
    }
}
