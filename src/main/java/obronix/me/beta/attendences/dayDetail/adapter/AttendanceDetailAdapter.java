/*
 * Backs a list of attendance records, showing each person's name and surname with their notes
 * below, or the cf value when the notes are empty. Rows are recycled: a ViewHolder is kept in each
 * row's tag, and every getView call binds it to the current record. Tapping a row's menu area
 * opens a note dialog. Saving copies the typed text into that same record object and passes it to
 * the presenter's saveNote. replaceData swaps in a whole new list and redraws.
 */
package obronix.me.beta.attendences.dayDetail.adapter;

import obronix.me.beta.R;
import obronix.me.beta.attendences.dayDetail.AttendanceDetailContract;
import obronix.me.beta.attendences.model.Attendance;
import obronix.me.beta.reports.journal_dm.list.JournalDMListView;
import obronix.me.beta.utils.Util;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import java.util.ArrayList;

public class AttendanceDetailAdapter extends BaseAdapter {
    private int selectedView = 0;
    private ArrayList<Attendance> attendances;
    private JournalDMListView journalDMListView;
    private Activity activity;
    AttendanceDetailContract.Presenter presenter;
    /**
     * Holds the dialog built most recently by showPopupNote, and both of its buttons dismiss
     * through this field.
     */
    private AlertDialog alertDialog;
    /**
     * Starts as null and changes only through setPrePreviousSelected; nothing in the adapter reads
     * it except getPreviousSelected.
     */
    private View previousSelectedView;


    public AttendanceDetailAdapter(ArrayList<Attendance> attendances, Activity activity, AttendanceDetailContract.Presenter presenter) {
        this.attendances = attendances;
        this.activity = activity;
        this.presenter = presenter;
        previousSelectedView = null;

    }

    /**
     * The list reference is stored as given rather than copied, so later changes made by the
     * caller show up on the next redraw.
     */
    public void replaceData(ArrayList<Attendance> personnelList) {
        attendances = personnelList;
        notifyDataSetChanged();
    }


    @Override
    public int getCount() {
        return attendances.size();
    }

    @Override
    public Attendance getItem(int position) {
        return attendances.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is the record's hashCode, so ids are only as stable and distinct as that
        // method makes them.
        return attendances.get(position).hashCode();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View row = convertView;
        ViewHolder holder;
        // A new row is inflated only when there is nothing to recycle; a recycled row still shows
        // its old record until setRow below overwrites every field.
        if (convertView == null) {
            row = inflater.inflate(R.layout.attendance_detail_record_list, parent, false);
            holder = new ViewHolder(row);
            row.setTag(holder);
        } else {
            holder = (ViewHolder) row.getTag();
        }
        holder.setRow(activity, attendances.get(position));
        return (row);
    }

    public class ViewHolder {
        private View row;
        private TextView nameInspection, cfText;
        private RelativeLayout menuInspection;

        public ViewHolder(View r) {
            row = r;
            nameInspection = row.findViewById(R.id.task_title);
            cfText = row.findViewById(R.id.task_description);
            menuInspection = row.findViewById(R.id.relative_menu_inspection);
        }

        public void setRow(final Activity activity, final Attendance record) {

            nameInspection.setText(record.getName() + " " + record.getSurname());
            String text;
            // When Util.isStringNull judges the notes empty, the second line falls back to the cf
            // value; for example, a record with no notes and cf "X1" shows "X1".
            if (Util.isStringNull(record.getNotes()))
                text = record.getCf();
            else
                text = record.getNotes();

            cfText.setText(text);

            // The listener is replaced on every bind, so a recycled row opens the dialog for the
            // record it now shows and not for an earlier one.
            menuInspection.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showPopupNote(record);
                }
            });


        }

    }

    public View getPreviousSelected() {
        return previousSelectedView;
    }

    public void setPrePreviousSelected(View previousSelectedView) {
        this.previousSelectedView = previousSelectedView;
    }


    /**
     * Each call inflates and creates a fresh dialog and overwrites alertDialog, with the note
     * field pre-filled from the record.
     */
    public void showPopupNote(Attendance record) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        LayoutInflater inflater = activity.getLayoutInflater();
        View view = inflater.inflate(R.layout.attendance_note_popup, null);
        builder.setView(view);
        alertDialog = builder.create();
        final EditText nameProject = view.findViewById(R.id.noteEditText);
        final TextView cancel = view.findViewById(R.id.feedback_cancel);
        final TextView save = view.findViewById(R.id.feedback_save);
        nameProject.setText(record.getNotes());
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
            }
        });
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String note = nameProject.getText().toString();
                // The record is the same object held in the adapter's list, so the new note is
                // already in the list before the presenter stores it.
                record.setNotes(note);
                presenter.saveNote(record);
                alertDialog.dismiss();
            }
        });
        alertDialog.show();
        // Touching outside the dialog does not close it, so only the cancel and save buttons do.
        alertDialog.setCanceledOnTouchOutside(false);
        // The keyboard is always shown for the note field, and the transparent window background
        // lets the popup layout draw its own shape.
        alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

    }


}
