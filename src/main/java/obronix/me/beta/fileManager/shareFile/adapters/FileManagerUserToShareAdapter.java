/*
 * Backs a list of share candidates, showing each user's email, full name and a permission spinner,
 * and narrowing the list by a typed filter. It keeps two list references: a full source list and
 * the list currently shown. Both start as the same list and diverge only when ValueFilter
 * publishes a filtered copy. A spinner choice writes its index straight into the bound
 * UserToShare. Because both lists hold the same objects, choices made while filtered remain in the
 * full list that getList returns once the filter is cleared.
 */
package obronix.me.beta.fileManager.shareFile.adapters;

import obronix.me.beta.R;
import obronix.me.beta.fileManager.models.UserToShare;
import obronix.me.beta.fileManager.shareFile.ShareFMContract;
import obronix.me.beta.utils.Util;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.util.Preconditions;

import com.chivorn.smartmaterialspinner.SmartMaterialSpinner;

import java.util.ArrayList;
import java.util.List;

public class FileManagerUserToShareAdapter extends BaseAdapter implements Filterable {

    /**
     * Full unfiltered list that every filter pass searches; after setList it is the same object as
     * userToShares.
     */
    private ArrayList<UserToShare> mStringFilterList = new ArrayList<>();
    /**
     * List the adapter currently shows; ValueFilter replaces it with a filtered copy.
     */
    private ArrayList<UserToShare> userToShares;
    private String pattern;
    private Activity activity;
    private ShareFMContract.Presenter presenter;
    private ValueFilter valueFilter;

    public FileManagerUserToShareAdapter(ShareFMContract.Presenter presenter, ArrayList<UserToShare> users) {
        this.activity = presenter.getActivityMethod();
        // setList runs before presenter is assigned and throws on a null list, so construction
        // fails when users is null.
        setList(users);
        this.presenter = presenter;
    }

    public void replaceData(ArrayList<UserToShare> users) {
        // Points both references at the new list, dropping any filtered view until the filter runs
        // again.
        setList(users);
        notifyDataSetChanged();
    }

    private void setList(ArrayList<UserToShare> userToShares) {
        this.mStringFilterList = this.userToShares = Preconditions.checkNotNull(userToShares);
    }

    /**
     * Returns the displayed list, which is the filtered subset while a non-empty filter is
     * applied.
     */
    public ArrayList<UserToShare> getList() {
        return this.userToShares;
    }

    @Override
    public int getCount() {
        return userToShares.size();
    }

    @Override
    public UserToShare getItem(int i) {
        return userToShares.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Ids come from UserToShare.hashCode, not from the position.
        return userToShares.get(i).hashCode();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        ViewHolder holder;
        // Rows are recycled: a layout and ViewHolder are created only when no convertView is
        // passed, otherwise the holder stored in its tag is reused.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.file_manager_item_share, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.setRow(getItem(position), position);

        return convertView;
    }

    @Override
    public Filter getFilter() {
        if (valueFilter == null) {
            valueFilter = new ValueFilter();
        }
        return valueFilter;

    }

    private class ValueFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();
            if (constraint != null && constraint.length() > 0) {
                // The text is lowercased and trimmed after the length check, so a constraint of
                // only spaces becomes "", matches every user and leaves pattern set to "" rather
                // than null.
                String filterSequence = constraint.toString().toLowerCase().trim();
                List<UserToShare> filterList = new ArrayList<>();
                for (UserToShare pr : mStringFilterList) {
                    // Case-insensitive substring test on the email and full name joined by one
                    // space; for example "SMI" becomes "smi" and matches a user whose full name is
                    // Smith.
                    if ((pr.getEmail() + " " + pr.getFullname()).toLowerCase().contains(filterSequence)) {
                        filterList.add(pr);
                    }
                }
                pattern = filterSequence;

                results.count = filterList.size();
                results.values = filterList;
            } else {
                // A null or empty constraint restores the full list itself, not a copy.
                pattern = null;
                results.count = mStringFilterList.size();
                results.values = mStringFilterList;
            }
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Replaces only the displayed list; mStringFilterList is untouched, so the next pass
            // still searches every user.
            userToShares = ((ArrayList<UserToShare>) results.values);
            notifyDataSetChanged();
        }
    }

    /**
     * Class which has all views in file_manager_item_share layout
     */
    public class ViewHolder {
        private RelativeLayout layer_opaque, container, relativeOption;
        private TextView name, email;
        private SmartMaterialSpinner<String> spinner;

        public ViewHolder(View v) {
            name = v.findViewById(R.id.pdfName);
            container = v.findViewById(R.id.container);
            email = v.findViewById(R.id.pdfDate);
            this.layer_opaque = v.findViewById(R.id.layer_opaque);
            spinner = v.findViewById(R.id.spinner1);
        }

        public void setRow(UserToShare userToShare, int position) {
            // Odd positions (1, 3, 5...) show the opaque layer and even ones hide it, giving
            // alternating row shading.
            if (position % 2 == 1) {
                layer_opaque.setVisibility(View.VISIBLE);
            } else {
                layer_opaque.setVisibility(View.GONE);
            }

            String fullName;

            // A full name that Util.isStringNull rejects is shown as an empty string.
            if(!Util.isStringNull(userToShare.getFullname())) {
                fullName = userToShare.getFullname();
            } else {
                fullName = "";
            }


            // The view with id pdfName receives the email and the one with id pdfDate receives the
            // full name.
            name.setText(userToShare.getEmail());
            email.setText(fullName);

            // Spinner indexes are 0 for "-", 1 for view and 2 for editor.
            // ConverterPost.convertShareObject turns these into left out, viewer and editor.
            List<String> list = new ArrayList<>();
            list.add("-");
            list.add(activity.getResources().getString(R.string.file_manager_spinner_view));
            list.add(activity.getResources().getString(R.string.file_manager_spinner_editor));
            spinner.setItem(list);

            int permission = userToShare.getPermission();
            // The stored permission is used directly as the spinner index.
            spinner.setSelection(permission);
            // A new listener is set on every bind, so a recycled row writes only to the user it
            // currently shows.
            spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    userToShare.setPermission(position);
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });

        }
    }
}
