/*
 * Shows a three-action menu for one registry entry on the search screen: delete it through the
 * presenter, cancel, or open the matching edit dialog. The entry arrives as a plain Object, and
 * its runtime type picks which dialog opens, with the same activity, view and presenter passed
 * along. Each action closes the menu.
 */
package obronix.me.beta.accounting.search.util;

import obronix.me.beta.R;
import obronix.me.beta.accounting.model.Equipment;
import obronix.me.beta.accounting.model.Material;
import obronix.me.beta.accounting.model.Production;
import obronix.me.beta.accounting.model.Worker;
import obronix.me.beta.accounting.search.SearchContract;
import obronix.me.beta.accounting.search.SearchView;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

public class RegistryMenuPopup {

    private AlertDialog.Builder dialogBuilder;
    private AlertDialog alertDialog;
    private TextView modMenuDelete;
    private TextView modMenuCancel;
    private TextView modifyButton;
    private SearchView searchView;

    public RegistryMenuPopup(Activity activity, SearchView searchView, Object object, SearchContract.Presenter mPresenter) {
        dialogBuilder = new AlertDialog.Builder(activity);
        View view = activity.getLayoutInflater().inflate(R.layout.registry_menu_popup, null);

        dialogBuilder.setView(view);
        alertDialog = dialogBuilder.create();
        this.searchView = searchView;

        modMenuDelete = (TextView) view.findViewById(R.id.modMenuDelete);
        modMenuCancel = (TextView) view.findViewById(R.id.modMenuCancel);
        modifyButton = (TextView) view.findViewById(R.id.modifyButton);

        modMenuDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The presenter receives the untyped object and must handle every entry kind
                // itself; the menu closes as soon as the call returns, without waiting for any
                // result.
                mPresenter.deleteObject(object);
                alertDialog.dismiss();
            }
        });

        modMenuCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });

        modifyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The three instanceof checks run in order and anything else falls through to the
                // Material cast, so an object of another type throws ClassCastException there.
                // Each branch shows the new dialog with the entry before dismissing this menu.
                if(object instanceof Production) {
                    Production prod = (Production) object;
                    NewProductionDialog dialog = new NewProductionDialog(activity, searchView, mPresenter, prod);
                    dialog.show();
                    alertDialog.dismiss();
                } else if(object instanceof Equipment) {
                    Equipment equip = (Equipment) object;
                    NewEquipmentDialog dialog = new NewEquipmentDialog(activity, searchView, mPresenter, equip);
                    dialog.show();
                    alertDialog.dismiss();
                } else if(object instanceof Worker) {
                    Worker worker = (Worker) object;
                    NewWorkerDialog dialog = new NewWorkerDialog(activity, searchView, mPresenter, worker);
                    dialog.show();
                    alertDialog.dismiss();
                } else {
                    Material material = (Material) object;
                    NewMaterialDialog dialog = new NewMaterialDialog(activity, searchView, mPresenter, material);
                    dialog.show();
                    alertDialog.dismiss();
                }

            }
        });
    }

    public void show() {
        // Call after construction; the transparent window background leaves only the inflated
        // layout's own drawing visible.
        alertDialog.show();
        alertDialog.getWindow().setBackgroundDrawable(
                new ColorDrawable(Color.TRANSPARENT));
    }
}
