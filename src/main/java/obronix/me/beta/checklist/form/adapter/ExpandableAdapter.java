/*
 * Backs an expandable list of checklist sections, where each group is a Section and each child is
 * one of its custom objects or one of its questions, depending on the section type. Key arrays
 * taken from the section maps turn list positions into map entries, and getChildView refreshes the
 * child key arrays and the type field before calling getChild, which reads them. Child rows are
 * built by the ChildAdapter classes, while group headers set up an add button whose action depends
 * on the section type. The adapter also handles the bottom sheet, turning the chosen option into a
 * new CustomObject and a signature, picture or dialog call through the presenter and
 * OnCardIconClicked.
 */
package obronix.me.beta.checklist.form.adapter;

import obronix.me.beta.R;
import obronix.me.beta.checklist.POJOs.models.Checklist;
import obronix.me.beta.checklist.POJOs.models.CustomObject;
import obronix.me.beta.checklist.POJOs.models.Field;
import obronix.me.beta.checklist.POJOs.models.Question;
import obronix.me.beta.checklist.POJOs.models.Section;
import obronix.me.beta.checklist.form.ChecklistFormContract;
import obronix.me.beta.checklist.form.ChecklistFormView;
import obronix.me.beta.checklist.form.util.AddCustomObjectClickListener;
import obronix.me.beta.checklist.form.util.BottomSheetFragment;
import obronix.me.beta.checklist.form.util.CustomObjectDialogManager;
import obronix.me.beta.checklist.form.util.OnBottomSheetClickHandler;
import obronix.me.beta.checklist.form.util.OnCardIconClicked;
import obronix.me.beta.checklist.searchInput.ChecklistSearchInputPresenter;
import obronix.me.beta.checklist.searchInput.ChecklistSearchInputView;
import obronix.me.beta.data.source.Injection;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentTransaction;

import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;

public class ExpandableAdapter extends BaseExpandableListAdapter implements OnBottomSheetClickHandler{

    /**
     * Position i in the group list is the section stored under sectionsMapKeys[i], so this map and
     * that array must be replaced together, as the constructor and replaceData do.
     */
    private Map<String,Section> sections = new TreeMap<String, Section>();
    private String[] sectionsMapKeys; //ordered keys from "sections"
    private String[] customObjectsMapKeys; //ordered keys from "customObjects"
    private String[] questionsMapKeys; //ordered keys from "questions"
    /**
     * Type of the section whose child getChildView is building; getChild reads it to choose
     * between the custom object keys and the question keys, and "input" sections are stored here
     * as "custom".
     */
    private String type;
    private View previousSelectedView;
    private int selectedView = 0;
    /**
     * Reference to this adapter for use inside the anonymous click listeners, where "this" means
     * the listener.
     */
    private ExpandableAdapter expandableAdapter = this;
    private Checklist checklist;
    private ChecklistFormContract.Presenter presenter;
    private ChecklistFormView view;
    /**
     * context comes from the view and is used to inflate rows; myContext is the parent list's
     * context from the latest getChildView call and is handed to the dialog shown from the bottom
     * sheet.
     */
    private Context context, myContext;
    private OnCardIconClicked onCardIconClicked;
    /**
     * Holds the row helper from the most recent custom or input child row, so
     * updatePictureCustomPopup acts on that row only.
     */
    private ChildAdapterCustomObject childAdapterCustomObject;
    private ChildAdapterCustomSignature childAdapterCustomSignature;

    /**
     * Reads the section map and its key order from the checklist once; a null checklist leaves an
     * empty map and a zero-length key array, so getGroupCount returns 0 and no group lookups
     * happen.
     */
    public ExpandableAdapter(ChecklistFormView view, Checklist checklist, ChecklistFormContract.Presenter presenter, OnCardIconClicked onCardIconClicked) {
        this.view = view;
        context = view.getContext();
        if(checklist!=null) {
            this.sections = checklist.sectionsMap();
            sectionsMapKeys = sections.keySet().toArray(new String[]{});
        }
        else {
            sections = new TreeMap<>();
            sectionsMapKeys = new String[sections.keySet().toArray().length];
        }
        this.presenter=presenter;
        this.checklist = checklist;
        this.context=context;
        this.onCardIconClicked = onCardIconClicked;
    }

    /**
     * Swaps in a new section map, rebuilds the key array in that map's iteration order, then asks
     * the list to redraw; a position that was valid before may point to another section
     * afterwards.
     */
    public void replaceData(Map<String, Section> sections) {
        this.sections = sections;
        sectionsMapKeys = sections.keySet().toArray(new String[]{});
        notifyDataSetChanged();
    }

    /**
     * One group per section, the same count as the entries in sectionsMapKeys after the
     * constructor or replaceData.
     */
    @Override
    public int getGroupCount() {
        return sections.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // The group position indexes the key array and the key then finds the section; a position
        // beyond the array throws ArrayIndexOutOfBoundsException.
        String[] strings = sectionsMapKeys;
        Section mySection = sections.get(strings[groupPosition]);
        // The five listed types, matched without regard to case, count custom objects; a null type
        // or any other value, "standard" included, counts questions. For example, a "signs"
        // section with 2 custom objects and 5 questions has 2 children.
        if (mySection.getType()!= null && mySection.getType().equalsIgnoreCase("custom")) {
            return mySection.getCustomObjects().size();
        } else if (mySection.getType()!= null && mySection.getType().equalsIgnoreCase("input")) {
            return mySection.getCustomObjects().size();
        }
        else if (mySection.getType()!= null && mySection.getType().equalsIgnoreCase("simpleText")) {
            return mySection.getCustomObjects().size();
        }
        else if (mySection.getType()!= null && mySection.getType().equalsIgnoreCase("header")) {
            return mySection.getCustomObjects().size();
        }
        else if (mySection.getType()!= null && mySection.getType().equalsIgnoreCase("signs")) {
            return mySection.getCustomObjects().size();
        }
        else
            return mySection.getChecklistQuestions().size();
    }

    public void setView(ChecklistFormView view) {
        this.view = view;
    }

    @Override
    public Object getGroup(int groupPosition) {
        // Returns the Section held in the map at that position's key.
        String[] strings = sectionsMapKeys;
        return sections.get(strings[groupPosition]);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // The key arrays used below are the ones last set by getChildView, which rebuilds them
        // from this same section before each call it makes here.
        Section mySection = sections.get(sectionsMapKeys[groupPosition]);

        // Each of the named types takes the custom object under childPosition's key; null or any
        // other type, "standard" included, takes the question under that key.
        if (type!=null &&  type.equalsIgnoreCase("custom")) {
            return mySection.getCustomObjects().get(customObjectsMapKeys[childPosition]);
        } else if (type!=null &&  type.equalsIgnoreCase("input")) {
            return mySection.getCustomObjects().get(customObjectsMapKeys[childPosition]);
        }
        else if (type!=null && type.equalsIgnoreCase("header")) {
            return mySection.getCustomObjects().get(customObjectsMapKeys[childPosition]);
        }
        else if (type!=null && type.equalsIgnoreCase("simpleText")) {
            return mySection.getCustomObjects().get(customObjectsMapKeys[childPosition]);
        }
        else if (type!=null && type.equalsIgnoreCase("signs")) {
            return mySection.getCustomObjects().get(customObjectsMapKeys[childPosition]);
        }
        else {
            return mySection.getChecklistQuestions().get(questionsMapKeys[childPosition]);
        }
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are plain positions, which is why hasStableIds reports false: after replaceData the
        // same id may name another section.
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
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        GroupViewHolder holder;
        LayoutInflater lInflater = LayoutInflater.from(context);
        // A fresh row is inflated only when there is none to reuse, and the holder kept in the tag
        // stores the looked-up views so a reused row skips findViewById.
        if (convertView == null) {
            convertView = lInflater.inflate(R.layout.checklist_section_layout, parent, false);
            holder = new GroupViewHolder(convertView);
            convertView.setTag(holder);
        }
        else
            holder = (GroupViewHolder) convertView.getTag();
        // Rebinds on every call, since a reused row may have shown a different section or
        // expansion state.
        holder.setRow(convertView.getContext(), (Section) getGroup(groupPosition), isExpanded, groupPosition);
        return convertView;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        // Saved for the bottom sheet dialog, which needs a context after this call has returned.
        myContext = parent.getContext();
        LayoutInflater lInflater;
        Section mySection = (Section)getGroup(groupPosition);
        // Rebuilt on each call so that getChild, called below, maps childPosition to keys of this
        // section rather than of a section drawn earlier.
        customObjectsMapKeys = mySection.getCustomObjects().keySet().toArray(new String[]{});
        questionsMapKeys = mySection.getChecklistQuestions().keySet().toArray(new String[]{});

        Log.i("checklistAP**", mySection.getId());
        // No branch reuses convertView; each child row is inflated anew and bound by a freshly
        // created helper.
        if (mySection.getType()== null || mySection.getType().equalsIgnoreCase("standard")) {
            //NORMAL COMPONENT
            type = "standard";
            lInflater = LayoutInflater.from(context);
            convertView = lInflater.inflate(R.layout.checklist_question_row_nogrid, parent, false);
            // Standard sections bind a Question, and type is set to "standard" first so that
            // getChild reads the question keys.
            new ChildAdapterStandard(convertView, presenter, onCardIconClicked, checklist, mySection, (Question) getChild(groupPosition, childPosition))
                    .setRow(convertView.getContext(), mySection, (Question) getChild(groupPosition, childPosition));

            } else if (mySection.getType()!= null && mySection.getType().equalsIgnoreCase("custom")) {
            //CUSTOM OBJECTS COMPONENT
            type = "custom";
            lInflater = LayoutInflater.from(context);
            convertView = lInflater.inflate(R.layout.checklist_form_custom_object_adapter_layout, parent, false);
            // For two fixed section ids the note label is set to the checklist_note string.
            if(mySection.getId().equalsIgnoreCase("-MvYrHotBIgMugq0cEpE") || mySection.getId().equalsIgnoreCase("-MvYrHotBIgMugq0cEpA")){
                TextView noteTextSring = (TextView) convertView.findViewById(R.id.noteTextString);
                noteTextSring.setText(R.string.checklist_note);
            }
            childAdapterCustomObject = new ChildAdapterCustomObject(expandableAdapter,this.view,convertView, presenter);
            childAdapterCustomObject.setRow(this.view,checklist, mySection, (CustomObject) getChild(groupPosition, childPosition));
            // Only the last child of the group shows the add button: with 3 children,
            // childPosition 2 shows it while 0 and 1 hide it.
            if(childPosition==(getChildrenCount(groupPosition)-1))
                childAdapterCustomObject.setAddButtonVisible(true);
            else
                childAdapterCustomObject.setAddButtonVisible(false);

        } else if (mySection.getType()!= null && mySection.getType().equalsIgnoreCase("input")) {
            //INPUT COMPONENT, shown as a custom object
            type = "custom";
            // Input sections reuse the custom object layout and helper, and type is "custom" so
            // that getChild reads the custom object keys.
            lInflater = LayoutInflater.from(context);
            convertView = lInflater.inflate(R.layout.checklist_form_custom_object_adapter_layout, parent, false);
            childAdapterCustomObject = new ChildAdapterCustomObject(expandableAdapter,this.view,convertView, presenter);
            childAdapterCustomObject.setRow(this.view, checklist, mySection, (CustomObject) getChild(groupPosition, childPosition));
            if(childPosition==(getChildrenCount(groupPosition)-1))
                childAdapterCustomObject.setAddButtonVisible(true);
            else
                childAdapterCustomObject.setAddButtonVisible(false);

        } else if (mySection.getType()!= null && mySection.getType().equalsIgnoreCase("header")) {
            //HEADER COMPONENT
            type = "header";
            lInflater = LayoutInflater.from(context);
            convertView = lInflater.inflate(R.layout.checklist_header_adapter_layout, parent, false);
            // Header children are bound by a new helper each time, and the adapter keeps no
            // reference to it.
            new ChildAdapterCustomHeader(this.view, convertView, presenter).setRow(this.view, mySection, (CustomObject) getChild(groupPosition, childPosition));
        } else if (mySection.getType()!= null && mySection.getType().equalsIgnoreCase("signs")) {
            //SIGN COMPONENT
            type = "signs";
            lInflater = LayoutInflater.from(context);
            convertView = lInflater.inflate(R.layout.checklist_form_sign_adapter_layout, parent, false);
            // The signature helper receives this adapter and, as in the custom branch, shows the
            // add button only on the last child.
            childAdapterCustomSignature = new ChildAdapterCustomSignature(expandableAdapter, convertView, presenter);
            childAdapterCustomSignature.setRow(this.view, mySection, (CustomObject) getChild(groupPosition, childPosition));
            if(childPosition==(getChildrenCount(groupPosition)-1))
                childAdapterCustomSignature.setAddButtonVisible(true);
            else
                childAdapterCustomSignature.setAddButtonVisible(false);
        } else {
            // Any other type, "simpleText" included, gets an empty View, even though
            // getChildrenCount counts its custom objects.
            convertView = new View(parent.getContext());
        }
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Children are not selectable, so taps reach only the views and listeners inside each row.
        return false;
    }

    /**
     * Holds the views of one group row, found once per inflated row, and binds a section to them;
     * as an inner class it reaches the adapter's presenter, view and getChildrenCount.
     */
    public class GroupViewHolder {
        private View row;
        private TextView sectionName;
        private ListView listQuestions;
        private ImageView expandedButton;
        private ImageView addButtonSection;
        private TextView addButtonText;

        public GroupViewHolder(View row) {
            this.row = row;
            this.sectionName = (TextView)row.findViewById(R.id.section_name);
            this.listQuestions = (ListView)row.findViewById(R.id.list_questions);
            this.expandedButton = (ImageView)row.findViewById(R.id.expanded_button);
            this.addButtonSection = (ImageView)row.findViewById(R.id.add_button_section);
            this.addButtonText = (TextView) row.findViewById(R.id.text_add_button_section);
        }

        public void setRow(Context ctx, Section currentSection, boolean isExpanded, int groupPosition) {
            this.sectionName.setText(currentSection.getName());

            // The add button appears only when a group is expanded and has no children, such as an
            // empty section; collapsed groups and groups with children hide it.
            if(isExpanded) {
                expandedButton.setBackground(ContextCompat.getDrawable(ctx, R.drawable.collapse));
                if(getChildrenCount(groupPosition)>0){
                    addButtonSection.setVisibility(View.GONE);
                    addButtonText.setVisibility(View.GONE);
                }
                else{
                    addButtonSection.setVisibility(View.VISIBLE);
                    addButtonText.setVisibility(View.VISIBLE);
                }

            }
            else{
                expandedButton.setBackground(ContextCompat.getDrawable(ctx, R.drawable.expand));
                addButtonSection.setVisibility(View.GONE);
                addButtonText.setVisibility(View.GONE);
            }

            // The click listener is replaced on every bind, so a reused row acts on the section it
            // currently shows; each branch first records that section in the presenter for the
            // screen or sheet that follows.
            if(currentSection.getType() != null && currentSection.getType().equalsIgnoreCase("header")){
                addButtonSection.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        presenter.setSelectedSection(currentSection);
                        CustomObjectDialogManager customObjectDialogManager = new CustomObjectDialogManager(view, presenter, currentSection.getFields(),null, null);
                        customObjectDialogManager.showDialog();
                    }
                });
            }else if(currentSection.getType() != null && currentSection.getType().equalsIgnoreCase("signs")) {
                addButtonSection.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        presenter.setSelectedSection(currentSection);

                        ArrayList<String> optionsList = new ArrayList<>();
                        optionsList.add(view.getContext().getString(R.string.bottom_sheet_sign));
                        optionsList.add(view.getContext().getString(R.string.bottom_sheet_sign_image));

                        // The sheet lists the signature option at index 0 and the signature image
                        // at index 1, matching the tags onBottomSheetClicked receives for "signs"
                        // sections.
                        BottomSheetFragment bottomSheetFragment = new BottomSheetFragment (optionsList, expandableAdapter);
                        bottomSheetFragment.show(view.getActivity().getSupportFragmentManager(), "add_photo_dialog_fragment");
                    }
                });
            }
            else if(currentSection.getType() != null && currentSection.getType().equalsIgnoreCase("input")){
                addButtonSection.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        presenter.setSelectedSection(currentSection);
                        // Replaces the form container with a search screen built with its
                        // presenter and data repository, and adds it to the back stack so that
                        // Back returns to the form.
                        FragmentTransaction trans = view.getFragmentManager().beginTransaction();
                        ChecklistSearchInputView searchInputView = new ChecklistSearchInputView();
                        searchInputView.setPresenter(new ChecklistSearchInputPresenter( searchInputView,   Injection.provideDataRepository(view.getContext()) ));
                        trans.replace(R.id.frame_container , searchInputView);
                        trans.addToBackStack(null);
                        trans.commit();
                    }
                });

            }else{
                // Every other type, null included, uses the shared add listener for custom
                // objects.
                AddCustomObjectClickListener addCustomObjectClickListener = new AddCustomObjectClickListener(view, expandableAdapter,presenter,currentSection);
                addButtonSection.setOnClickListener(addCustomObjectClickListener);
            }
        }
    }

    /**
     * Forwards a photo path to the custom object row built last; a custom or input child row must
     * have been built first, because the field starts out null.
     */
    public void updatePictureCustomPopup(String outputPhotoPath) {
        childAdapterCustomObject.updateCustomPopupImage(outputPhotoPath);
    }

    @Override
    public void onBottomSheetClicked(final int tag) {
        // The selected section must have been set before the sheet was shown. A null type takes
        // the picture and note options.
        Section selectedSection = presenter.getSelectedSection();
        TreeMap<String, Field> selectedSectionFields = selectedSection.getFields();
        String currentSectionType = presenter.getSelectedSection().getType();
        // Any tag other than 0 or 1 does nothing. Before a signature or picture flow starts, a new
        // CustomObject carrying the section's fields is set as the presenter's selected object.
        switch (tag){
            case 0:
                //First option: signature for "signs" sections, picture otherwise
                presenter.setSelectedSection(selectedSection);
                CustomObject customObject = new CustomObject();
                customObject.setFields(selectedSectionFields);
                presenter.setSelectedCustomObject(customObject);
                if ("signs".equalsIgnoreCase(currentSectionType))
                    onCardIconClicked.onSignatureClickedCustom();
                else
                    onCardIconClicked.onTakePicClickedCustom();
                break;

            case 1:
                //Second option: picture for "signs" sections, custom object dialog otherwise
                presenter.setSelectedSection(selectedSection);
                if ("signs".equalsIgnoreCase(currentSectionType)) {
                    CustomObject customObjectSign = new CustomObject();
                    customObjectSign.setFields(selectedSectionFields);
                    presenter.setSelectedCustomObject(customObjectSign);
                    onCardIconClicked.onTakePicClickedCustom();
                }
                else{
                    CustomObjectDialogManager customObjectDialogManager = new CustomObjectDialogManager(view, presenter, selectedSectionFields,null, null);
                    // Uses the parent context saved by the last getChildView call, which stays
                    // null until a child row has been drawn.
                    customObjectDialogManager.setContext(myContext);
                    customObjectDialogManager.showDialog();

                }
                break;
        }

    }
}
