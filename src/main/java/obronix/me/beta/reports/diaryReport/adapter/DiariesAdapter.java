/*
 * Turns a list of Diary objects into list rows that show each diary's name and report taps on the
 * row's menu area to a MenuDiaryModListener. getView inflates a row only when the list offers no
 * recycled view, keeps the row's child lookups in a ViewHolder stored as the view's tag, and
 * rebinds that holder to the current item every time. replaceData swaps the backing list and
 * triggers a redraw. A previously selected row view is also held for callers through a getter and
 * setter.
 */
package obronix.me.beta.reports.diaryReport.adapter;

import obronix.me.beta.R;
import obronix.me.beta.reports.diaryReport.model.Diary;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class DiariesAdapter extends BaseAdapter {

    private ArrayList<Diary> mDiaries;
    private MenuDiaryModListener mMenuClickListener;
    private Activity activity;

    private View previousSelectedView;
    private int selectedView=0;

    public DiariesAdapter(ArrayList<Diary> list, MenuDiaryModListener mMenuClickListener) {
        this.mDiaries = list;
        previousSelectedView=null;
        this.activity=activity;
        this.mMenuClickListener=mMenuClickListener;

    }

    /**
     * Keeps the caller's list by reference; notifyDataSetChanged makes the attached list call
     * getCount and getView again.
     */
    public void replaceData(ArrayList<Diary> list) {
        this.mDiaries = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mDiaries.size();
    }

    @Override
    public Diary getItem(int position) {
        return mDiaries.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is Diary.hashCode, so it is only as distinct and stable as that method.
        return mDiaries.get(position).hashCode();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        ViewHolder viewHolder;
        // With no recycled view, a row is inflated without attaching it, since the list adds it
        // itself; otherwise the cached holder skips repeated findViewById calls.
        if(convertView == null) {
            convertView = inflater.inflate(R.layout.inspection_single_selection,
                    parent, false);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Binding on every call, new or recycled, replaces the old item's name and click listener,
        // whose closure captures the diary for this position.
        viewHolder.setRow(convertView.getContext(), getItem(position));
        return convertView;
    }

    public class ViewHolder{

        private TextView nameInspection;
        private RelativeLayout menuInspection;
        private View row;

        public ViewHolder(View view) {
            row = view;
            nameInspection = view.findViewById(R.id.task_title);
            menuInspection=view.findViewById(R.id.relative_menu_inspection);
        }

        public void setRow(Context ctx, final Diary diary){
            nameInspection.setText(diary.getName());
            menuInspection.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mMenuClickListener.onDiaryModClick(diary);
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
}
