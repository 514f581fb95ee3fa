/*
 * Feeds an expandable list with seven fixed groups built from one Journal, each group backed by
 * one of the journal's string-keyed maps. The inner GroupViewHolder binds the headers, whose add
 * buttons open popups, the registry screen or the system PDF picker. Each child row is inflated
 * fresh and handed to a per-section row adapter together with the form view and presenter. Child
 * lookup depends on shared state: getChildView rebuilds childObjectsMapKeys for its group before
 * calling getChild, so getChild works only for the group being drawn. replaceData swaps the
 * journal and triggers a redraw.
 */
package obronix.me.beta.reports.journal_dm.adapters;

import obronix.me.beta.R;
import obronix.me.beta.data.source.Injection;
import obronix.me.beta.documents.showDocuments.model.Document;
import obronix.me.beta.reports.journal_dm.form.JournalDMFormContract;
import obronix.me.beta.reports.journal_dm.form.JournalDMFormView;
import obronix.me.beta.reports.journal_dm.models.Journal;
import obronix.me.beta.reports.journal_dm.models.JournalEquipment;
import obronix.me.beta.reports.journal_dm.models.JournalObservation;
import obronix.me.beta.reports.journal_dm.models.JournalPresence;
import obronix.me.beta.reports.journal_dm.models.JournalSign;
import obronix.me.beta.reports.journal_dm.models.JournalSubcontractor;
import obronix.me.beta.reports.journal_dm.models.JournalTask;
import obronix.me.beta.reports.journal_dm.popups.JournalAddObservationPopup;
import obronix.me.beta.reports.journal_dm.popups.JournalAddSignPopup;
import obronix.me.beta.reports.journal_dm.popups.JournalAddTaskPopup;
import obronix.me.beta.reports.journal_dm.registry.RegistryDMPresenter;
import obronix.me.beta.reports.journal_dm.registry.RegistyDMView;
import obronix.me.beta.utils.Costants;
import obronix.me.beta.utils.Util;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import java.util.Map;

// Group positions: 0 tasks, 1 observations, 2 presence, 3 subcontractors, 4 equipment, 5 attached PDFs, 6 signs
public class ExpandableAdapterJournal extends BaseExpandableListAdapter {

    /**
     * Taken from the form view at construction; the fragment must already be attached, otherwise
     * getContext returns null and inflation has no context.
     */
    private final Context context;

    /**
     * Same object as view, kept as a Fragment for the popup constructors in GroupViewHolder.
     */
    private final Fragment fragment;

    private final JournalDMFormView view;

    private final JournalDMFormContract.Presenter presenter;

    /**
     * Keys of the group most recently drawn by getChildView; getChild reads key n for
     * childPosition n. It is null until the first child view is built.
     */
    private String[] childObjectsMapKeys;

    /**
     * Read by every count and lookup; its maps may be null, but the journal itself must not be.
     */
    private Journal journal;

    public ExpandableAdapterJournal(JournalDMFormView view, JournalDMFormContract.Presenter presenter, Journal journal) {
        this.fragment = view;
        this.view = view;
        this.context = view.getContext();
        this.presenter = presenter;
        this.journal = journal;
    }

    /**
     * Call after the journal changes; notifyDataSetChanged makes the list ask again for counts and
     * views, which also rebuilds childObjectsMapKeys.
     */
    public void replaceData(Journal journal){
        this.journal = journal;
        notifyDataSetChanged();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        switch (groupPosition) {
            case 0:
                Map<String, JournalTask> itemsTask = journal.getTasks();
                return itemsTask != null ? itemsTask.size() : 0;
            case 1:
                Map<String, JournalObservation> itemsObservation = journal.getObservations();
                // A null map and an empty map both give 0, the same result the other groups reach
                // with a single null check.
                if (itemsObservation == null) {
                    return 0;
                } else if (itemsObservation.isEmpty()) {
                    return 0;
                } else {
                    return itemsObservation.size();
                }
            case 2:
                Map<String, JournalPresence> itemsPresence = journal.getPresence();
                return itemsPresence != null ? itemsPresence.size() : 0;
            case 3:
                Map<String, JournalSubcontractor> subcontractor = journal.getSubcontractor();
                return subcontractor != null ? subcontractor.size() : 0;
            case 4:
                Map<String, JournalEquipment> equipment = journal.getEquipment();
                return equipment != null ? equipment.size() : 0;
            case 5:
                Map<String, Document> pdfAttached = journal.getPdfAttached();
                return pdfAttached != null ? pdfAttached.size() : 0;
            case 6:
                Map<String, JournalSign> journalSign = journal.getSigns();
                return journalSign != null ? journalSign.size() : 0;
            default:
                return 0;
        }
    }

    @Override
    public Object getGroup(int groupPosition) {
        Object group;
        switch (groupPosition) {
            case 0:
                group = journal.getTasks();
                break;
            case 1:
                group = journal.getObservations();
                break;
            case 2:
                group = journal.getPresence();
                break;
            case 3:
                group = journal.getSubcontractor();
                break;
            case 4:
                group = journal.getEquipment();
                break;
            case 5:
                group = journal.getPdfAttached();
                break;
            case 6:
                group = journal.getSigns();
                break;
            default:
                group = 0;
                break;
        }
        return group;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        Object child;
        switch (groupPosition) {
            case 0:
                child =  journal.getTasks().get(childObjectsMapKeys[childPosition]);
                break;
            case 1:
                child =  journal.getObservations().get(childObjectsMapKeys[childPosition]);
                break;
            case 2:
                child = journal.getPresence().get(childObjectsMapKeys[childPosition]);
                break;
            case 3:
                child = journal.getSubcontractor().get(childObjectsMapKeys[childPosition]);
                break;
            case 4:
                child = journal.getEquipment().get(childObjectsMapKeys[childPosition]);
                break;
            case 5:
                child = journal.getPdfAttached().get(childObjectsMapKeys[childPosition]);
                break;
            case 6:
                child = journal.getSigns().get(childObjectsMapKeys[childPosition]);
                break;
            default:
                child = 0;
                break;
        }
        return child;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public int getGroupCount() {
        // Always seven groups, one per section, so every header stays in the list even when its
        // map is null or empty.
        return 7;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View view, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(context);
        GroupViewHolder groupViewHolder;
        if (view == null) {
            view = inflater.inflate(R.layout.checklist_section_layout, parent, false);
            groupViewHolder = new GroupViewHolder(view);
            view.setTag(groupViewHolder);
        }
        else {
            groupViewHolder = (GroupViewHolder) view.getTag();
        }
        groupViewHolder.setRow(view.getContext(), isExpanded, groupPosition);
        return view;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, final boolean isLastChild, View convertView, final ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = convertView;
        switch (groupPosition) {
            case 0:
                // Builds the key array from the map that Util.convertToTreeMap returns, so
                // childPosition follows that map's key order; with three tasks the array has three
                // keys and childPosition 2 reads the third. This must come before getChild below.
                childObjectsMapKeys = Util.convertToTreeMap(journal.getTasks()).keySet().toArray(new String[0]);
                view = inflater.inflate(R.layout.journal_task_item, parent, false);
                // getChild runs twice, once for the constructor and once for setRow, and both
                // calls read the keys set just above.
                TaskAdapter taskAdapter = new TaskAdapter(this.view, view, presenter, (JournalTask) getChild(groupPosition, childPosition));
                taskAdapter.setRow(view.getContext(), (JournalTask) getChild(groupPosition, childPosition));
                // True only for the last child, for example childPosition 2 of 3, so an expanded
                // non-empty section shows one add button at its bottom; the header's add button
                // covers the empty case.
                taskAdapter.setAddButtonVisible(childPosition == getChildrenCount(groupPosition) -1);
                break;
            case 1:
                childObjectsMapKeys = Util.convertToTreeMap(journal.getObservations()).keySet().toArray(new String[0]);
                view = inflater.inflate(R.layout.journal_task_item, parent, false);
                ObservationAdapter observationAdapter = new ObservationAdapter(this.view, view, presenter, (JournalObservation) getChild(groupPosition, childPosition));
                observationAdapter.setRow(view.getContext(), (JournalObservation) getChild(groupPosition, childPosition));
                observationAdapter.setAddButtonVisible(childPosition == getChildrenCount(groupPosition) -1);
                break;
            case 2:
                childObjectsMapKeys = Util.convertToTreeMap(journal.getPresence()).keySet().toArray(new String[0]);
                view = inflater.inflate(R.layout.journal_dm_presence, parent, false);
                // Unlike the task and observation adapters, these take no item in the constructor
                // and receive it only through setRow.
                PresenceAdapter presenceAdapter = new PresenceAdapter(this.view, view, presenter);
                presenceAdapter.setRow(view.getContext(), (JournalPresence) getChild(groupPosition, childPosition));
                presenceAdapter.setAddButtonVisible(childPosition == getChildrenCount(groupPosition) -1);
                break;
            case 3:
                childObjectsMapKeys = Util.convertToTreeMap(journal.getSubcontractor()).keySet().toArray(new String[0]);
                view = inflater.inflate(R.layout.journal_dm_presence, parent, false);
                SubcontractorAdapter subcontractorAdapter = new SubcontractorAdapter(this.view, view, presenter);
                subcontractorAdapter.setRow(view.getContext(), (JournalSubcontractor) getChild(groupPosition, childPosition));
                subcontractorAdapter.setAddButtonVisible(childPosition == getChildrenCount(groupPosition) -1);
                break;
            case 4:
                childObjectsMapKeys = Util.convertToTreeMap(journal.getEquipment()).keySet().toArray(new String[0]);
                view = inflater.inflate(R.layout.journal_dm_presence, parent, false);
                EquipmentDMAdapter equipmentDMAdapter = new EquipmentDMAdapter(this.view, view, presenter);
                equipmentDMAdapter.setRow(view.getContext(), (JournalEquipment) getChild(groupPosition, childPosition));
                equipmentDMAdapter.setAddButtonVisible(childPosition == getChildrenCount(groupPosition) -1);
                break;
            case 5:
                childObjectsMapKeys = Util.convertToTreeMap(journal.getPdfAttached()).keySet().toArray(new String[0]);
                view = inflater.inflate(R.layout.journal_dm_pdf_attached, parent, false);
                PdfAttachedAdapter pdfAttachedAdapter = new PdfAttachedAdapter(this.view, view, presenter);
                pdfAttachedAdapter.setRow(view.getContext(), (Document) getChild(groupPosition, childPosition));
                pdfAttachedAdapter.setAddButtonVisible(childPosition == getChildrenCount(groupPosition) -1);
                break;
            case 6:
                childObjectsMapKeys = Util.convertToTreeMap(journal.getSigns()).keySet().toArray(new String[0]);
                view = inflater.inflate(R.layout.journal_dm_sign, parent, false);
                SignJournalAdapter signJournalAdapter = new SignJournalAdapter(this.view, view, presenter);
                // Passes the adapter's stored context instead of the new view's context, which the
                // other sections use.
                signJournalAdapter.setRow(context, (JournalSign) getChild(groupPosition, childPosition));
                signJournalAdapter.setAddButtonVisible(childPosition == getChildrenCount(groupPosition) -1);
                break;
        }
        // A group position outside 0 to 6 matches no case and returns convertView unchanged.
        return view;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Rows are not selectable; interaction goes through the buttons inside each row.
        return false;
    }


    /**
     * The type picks the registry mode: header buttons pass 0 for presence, 1 for subcontractors
     * and 2 for equipment. The fragment and its presenter are linked before commit, and the
     * transaction joins the back stack so back returns to the form.
     */
    public void goToRegistryFragment(int type){
        FragmentTransaction ft = view.getFragmentManager().beginTransaction();
        RegistyDMView fragment = new RegistyDMView(type);
        RegistryDMPresenter presenter = new RegistryDMPresenter(fragment, Injection.provideDataRepository(view.getContext()), type);
        fragment.setPresenter(presenter);
        ft.replace(R.id.frame_container, fragment);
        ft.addToBackStack(null);
        ft.commit();
    }

    /**
     * Non-static so its listeners can reach the adapter's presenter, fragment, form view and
     * goToRegistryFragment; one holder lives in each recycled header view.
     */
    public class GroupViewHolder {

        private final TextView sectionName;

        private final ImageView expandedButton;

        private final ImageView addButtonSection;

        private final TextView addButtonText;

        public GroupViewHolder(View view) {
            sectionName = view.findViewById(R.id.section_name);
            expandedButton = view.findViewById(R.id.expanded_button);
            addButtonSection = view.findViewById(R.id.add_button_section);
            addButtonText = view.findViewById(R.id.text_add_button_section);
        }

        /**
         * Sets the title, add label and add listener for the group, then the expand icon and
         * add-button visibility. Because holders move between positions, each case replaces the
         * listener so a header never keeps another group's action.
         */
        public void setRow(Context context, boolean isExpanded, int groupPosition) {
            switch (groupPosition) {
                case 0:
                    sectionName.setText(context.getString(R.string.journal_dm_section_task));
                    addButtonText.setText(context.getString(R.string.journal_dm_add_task));
                    addButtonSection.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            presenter.setJournalDMScrollPosition(0);
                            // The new task gets its id from presenter.getKey and becomes the
                            // presenter's current task before the popup is built and handed to the
                            // form view; observations follow the same order.
                            JournalTask task = new JournalTask();
                            task.setId(presenter.getKey());
                            presenter.setCurrentTask(task);
                            JournalAddTaskPopup popup = new JournalAddTaskPopup(fragment, presenter);
                            view.setPopupTask(popup);
                        }
                    });
                    break;
                case 1:
                    sectionName.setText(context.getString(R.string.journal_dm_section_attachment));
                    addButtonText.setText(context.getString(R.string.journal_dm_add_photo));
                    addButtonSection.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            presenter.setJournalDMScrollPosition(1);
                            JournalObservation observation = new JournalObservation();
                            observation.setId(presenter.getKey());
                            presenter.setCurrentObservation(observation);
                            JournalAddObservationPopup popup = new JournalAddObservationPopup(fragment, null, presenter);
                            view.setPopupObservation(popup);
                        }
                    });
                    break;
                case 2:
                    sectionName.setText(context.getString(R.string.journal_dm_section_presence));
                    addButtonSection.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            presenter.setJournalDMScrollPosition(2);
                            goToRegistryFragment(0);
                        }
                    });
                    addButtonText.setText(context.getString(R.string.journal_dm_add_button_text_presence));
                    break;
                case 3:
                    sectionName.setText(context.getString(R.string.journal_dm_section_subcontractor));
                    addButtonText.setText(context.getString(R.string.journal_dm_add_subcontractor));
                    addButtonSection.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            presenter.setJournalDMScrollPosition(3);
                            goToRegistryFragment(1);
                        }
                    });
                    break;
                case 4:
                    sectionName.setText(context.getString(R.string.journal_dm_section_equipment));
                    addButtonText.setText(context.getString(R.string.journal_dm_add_equipment));
                    addButtonSection.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            presenter.setJournalDMScrollPosition(4);
                            goToRegistryFragment(2);
                        }
                    });
                    break;
                case 5:
                    sectionName.setText(context.getString(R.string.journal_dm_pdf_attached));
                    addButtonText.setText(context.getString(R.string.journal_dm_add_pdf_attached));
                    addButtonSection.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            presenter.setJournalDMScrollPosition(5);
                            // Opens the system document picker for PDFs with multiple selection
                            // allowed; the result returns to the form fragment's onActivityResult
                            // with request code Costants.PDF_ATTACHED_MULTIPLE_SELECTION.
                            Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
                            intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
                            intent.setType("application/pdf");
                            view.startActivityForResult(intent, Costants.PDF_ATTACHED_MULTIPLE_SELECTION);
                        }
                    });
                    break;
                case 6:
                    sectionName.setText(context.getString(R.string.journal_dm_section_sign));
                    addButtonText.setText(context.getString(R.string.journal_dm_add_photo_sign));
                    addButtonSection.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Unlike the other sections, no scroll position is recorded before the
                            // sign popup opens.
                            JournalAddSignPopup popup = new JournalAddSignPopup(fragment, null, presenter);
                            view.setPopupSign(popup);
                        }
                    });
                    break;
            }
            // Expanded headers show the collapse icon and show the add button only when the group
            // is empty, since a non-empty group shows it on its last child row. Collapsed headers
            // always hide it, so the header add button is reachable only in an expanded empty
            // section.
            if (isExpanded) {
                expandedButton.setBackground(ContextCompat.getDrawable(context, R.drawable.collapse));
                if (getChildrenCount(groupPosition) > 0) {
                    addButtonSection.setVisibility(View.GONE);
                    addButtonText.setVisibility(View.GONE);
                } else {
                    addButtonSection.setVisibility(View.VISIBLE);
                    addButtonText.setVisibility(View.VISIBLE);
                }
            } else {
                expandedButton.setBackground(ContextCompat.getDrawable(context, R.drawable.expand));
                addButtonSection.setVisibility(View.GONE);
                addButtonText.setVisibility(View.GONE);
            }
        }
    }

}
