/*
 * Binds one checklist question card: the question text, four answer checkboxes, an optional note,
 * and a swipeable picture pager with arrows and a delete button. The constructor looks up the
 * views and wires the checkboxes from the section's alternatives, and setRow then fills the card
 * for a question. Answer changes, the pager's current page and deletions all go through the
 * presenter. The presenter keeps the shown page per question id, so arrows, swipes and delete all
 * read one shared index. The object is its own delete-dialog handler, so the dialog's confirm
 * comes back to onDeleteImageClicked.
 */
package obronix.me.beta.checklist.form.adapter;

import obronix.me.beta.CustomViewPager;
import obronix.me.beta.R;
import obronix.me.beta.checklist.POJOs.models.Checklist;
import obronix.me.beta.checklist.POJOs.models.ChecklistAttachment;
import obronix.me.beta.checklist.POJOs.models.Question;
import obronix.me.beta.checklist.POJOs.models.Section;
import obronix.me.beta.checklist.form.ChecklistFormContract;
import obronix.me.beta.checklist.form.util.DeleteDialogManager;
import obronix.me.beta.checklist.form.util.OnCardIconClicked;
import obronix.me.beta.checklist.form.util.OnDeleteImageClickHandler;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.Map;

public class ChildAdapterStandard implements OnDeleteImageClickHandler {

    private Checklist mChecklist;
    private Section mSection;
    private Question mQuestion;
    private CustomPageAdapter customPageAdapter;

    private TextView textDescription;
    private CheckBox checkBox1;
    private CheckBox checkBox2;
    private CheckBox checkBox3;
    private CheckBox checkBox4;
    private RelativeLayout relativeTakePic;
    private TextView note;
    private RelativeLayout relativeAddNote;
    private RelativeLayout relativeViewPager;
    private TabLayout tabLayout;
    private RelativeLayout deleteImage;
    private RelativeLayout leftArrow;
    private RelativeLayout rightArrow;

    private View row;
    private CustomViewPager customViewPager;
    private OnCardIconClicked onCardIconClicked;
    private OnDeleteImageClickHandler handler;
    private RelativeLayout clickable;
    private ChecklistFormContract.Presenter presenter;
    private int index;
    /**
     * Text of the box whose listener fired last; it starts empty, so the first change always sends
     * that box's text as the answer.
     */
    private String lastSelected = "";

    /**
     * Attachment map keys captured when delete is pressed, in the same iteration order as the
     * pager's URL array, so a page position picks the key to delete.
     */
    private String[] urlsMapKeys;

    public ChildAdapterStandard(View row, ChecklistFormContract.Presenter presenter, OnCardIconClicked onCardIconClicked, Checklist mChecklist, Section mSection, Question mQuestion) {

        this.row = row;
        this.textDescription = row.findViewById(R.id.task_title);
        this.checkBox1 = row.findViewById(R.id.check1);
        this.checkBox2 = row.findViewById(R.id.check2);
        this.checkBox3 = row.findViewById(R.id.check3);
        this.checkBox4 = row.findViewById(R.id.check4);
        this.relativeTakePic = row.findViewById(R.id.relative_take_picture);
        this.note = row.findViewById(R.id.note);
        this.relativeAddNote = row.findViewById(R.id.relativeAddNote);
        this.relativeViewPager = row.findViewById(R.id.relative_view_pager);
        this.tabLayout = row.findViewById(R.id.tab_layout);
        this.deleteImage = row.findViewById(R.id.delete_image);
        this.leftArrow = row.findViewById(R.id.left);
        this.rightArrow = row.findViewById(R.id.right);

        this.onCardIconClicked = onCardIconClicked;
        this.index = 0;
        // Kept as a field so the anonymous delete listener can hand this object to the dialog
        // manager as its handler.
        this.handler = this;

        this.customViewPager = row.findViewById(R.id.view_pager);
        this.presenter = presenter;
        this.mChecklist = mChecklist;
        this.mSection = mSection;
        this.mQuestion = mQuestion;
        relativeViewPager = row.findViewById(R.id.relative_view_pager);
        // Runs last because the checkbox listeners use mChecklist, mSection, mQuestion and
        // presenter, which must already be set.
        setupCheckbox();

    }

    /**
     * Fills the card for a question; section supplies the alternatives matched against the stored
     * answer, and context is used only to show the delete dialog.
     */
    public void setRow(Context context, Section section, Question question) {

        // One URL per attachment in map iteration order; the array length bounds the arrow
        // listeners below.
        final String[] urls = new String[question.getUrls().size()];
        String item;
        int j = 0;

        //Construct the url array for the picture viewer
        for (Map.Entry<String, ChecklistAttachment> entry : question.getUrls().entrySet()) {
            item = entry.getKey();
            urls[j] = entry.getValue().getUrl();
            j++;
        }

        //Select the selected answer to match the user's selection (We get it from the question object)
        selectAnswer(section, question);
        textDescription.setText(question.getQuestion());

        //Handle pager visibility
        if (question.getUrls().size() == 0) {
            // With no attachments the pager stays hidden and the arrows and delete button get no
            // new listeners.
            relativeViewPager.setVisibility(View.GONE);
        } else {
            relativeViewPager.setVisibility(View.VISIBLE);
            // Restores the page last shown for this question, so rebinding the card keeps its
            // position.
            index = presenter.getIndexValue(question.getId());
            setupPagerAdapter(section, question);
            // Stores every newly selected page under the question id; a right-arrow press is saved
            // this way, since setCurrentItem fires onPageSelected.
            customViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int i, float v, int i1) {

                }

                @Override
                public void onPageSelected(int position) {
                    presenter.setIndexValue(question.getId(), position);
                    setArrowsVisibility(question);
                }

                @Override
                public void onPageScrollStateChanged(int i) {

                }
            });
            setArrowsVisibility(question);
            setClickListenersArrows(question, urls);
            //Set the click to delete a photo
            deleteImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Snapshot taken at press time, so it matches the map's contents when the
                    // dialog is confirmed.
                    urlsMapKeys = question.getUrls().keySet().toArray(new String[0]);
                    DeleteDialogManager.showDeletePicturePopup(handler, context);
                }
            });
        }
        relativeTakePic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stores which checklist, section and question are active before the callback
                // opens the picture screen, so the result can be tied to this question.
                presenter.saveQuestionInfo(mChecklist, section, question);
                onCardIconClicked.onTakePicClickedStandard();
            }
        });

        relativeAddNote.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.saveQuestionInfo(mChecklist, section, question);
                onCardIconClicked.onNoteClickedStandard();
            }
        });
        // A null or empty note hides the note view; any other text is shown.
        if (question.getNote() != null) {
            if (!question.getNote().equalsIgnoreCase("")) {
                note.setVisibility(View.VISIBLE);
                note.setText(question.getNote());
            } else {
                note.setVisibility(View.GONE);
            }
        } else {
            note.setVisibility(View.GONE);
        }
    }

    /**
     * Rebuilds the URL array from the map, attaches a new adapter, jumps to the stored page and
     * links the tab dots to the pager.
     */
    private void setupPagerAdapter(Section section, Question question) {
        if (question.getUrls().size() == 0) {
            relativeViewPager.setVisibility(View.GONE);
        } else {
            relativeViewPager.setVisibility(View.VISIBLE);
        }
        int j = 0;

        final String[] urls = new String[question.getUrls().size()];

        //Construct the url array for the picture viewer
        for (Map.Entry<String, ChecklistAttachment> entry : question.getUrls().entrySet()) {
            String item = entry.getKey();
            urls[j] = entry.getValue().getUrl();
            j++;
        }
        customPageAdapter = new CustomPageAdapter(row.getContext(), urls);
        customViewPager.setAdapter(customPageAdapter);
        // Example: a stored index of 1 with three URLs opens the second picture.
        int position = this.presenter.getIndexValue(question.getId());
        customViewPager.setCurrentItem(position);
        tabLayout.setupWithViewPager(customViewPager, true);
    }

    /**
     * Each arrow moves one page, staying within 0 to urls.length - 1, starting from the index the
     * presenter holds rather than the pager's own position.
     */
    public void setClickListenersArrows(Question question, String[] urls) {

        rightArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                index = presenter.getIndexValue(question.getId());
                // Example: with three URLs and stored index 2, 2 + 1 < 3 fails, so nothing
                // happens; at index 1 it moves to page 2.
                if (index + 1 < urls.length) {
                    index++;
                    customViewPager.setCurrentItem(index);
                    setArrowsVisibility(question);
                }
            }
        });

        leftArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                index = presenter.getIndexValue(question.getId());
                if (index - 1 >= 0 && index - 1 < urls.length) {
                    index--;
                    customViewPager.setCurrentItem(index);
                    // The left arrow stores the new index directly as well as through
                    // onPageSelected.
                    presenter.setIndexValue(question.getId(), index);
                    setArrowsVisibility(question);
                }
            }
        });
    }

    /**
     * Recomputes from the question's current map and stored index: right shows when a later page
     * exists, left when an earlier one does. Example: one URL at index 0 leaves both arrows
     * INVISIBLE, which keeps their layout space.
     */
    private void setArrowsVisibility(Question question) {
        int j = 0;
        final String[] urls = new String[question.getUrls().size()];
        //Construct the url array for the picture viewer
        for (Map.Entry<String, ChecklistAttachment> entry : question.getUrls().entrySet()) {
            String item = entry.getKey();
            urls[j] = entry.getValue().getUrl();
            j++;
        }
        index = presenter.getIndexValue(question.getId());
        if (index + 1 < urls.length)
            rightArrow.setVisibility(View.VISIBLE);
        else
            rightArrow.setVisibility(View.INVISIBLE);
        if (index - 1 >= 0 && index - 1 < urls.length)
            leftArrow.setVisibility(View.VISIBLE);
        else
            leftArrow.setVisibility(View.INVISIBLE);
    }

    private void setupCheckbox() {
        // Requires at least four alternatives, taken in the map's value order; fewer makes get
        // throw IndexOutOfBoundsException. An empty alternative hides its box.
        ArrayList<String> values = new ArrayList<>(mSection.getAlternatives().values());
        final String alt1 = values.get(0);
        final String alt2 = values.get(1);
        final String alt3 = values.get(2);
        final String alt4 = values.get(3);

        if (!alt1.equalsIgnoreCase("")) {
            checkBox1.setText(alt1);
            checkBox1.setVisibility(View.VISIBLE);
        } else {
            checkBox1.setVisibility(View.GONE);
        }

        if (!alt2.equalsIgnoreCase("")) {
            checkBox2.setText(alt2);
            checkBox2.setVisibility(View.VISIBLE);
        } else {
            checkBox2.setVisibility(View.GONE);
        }

        if (!alt3.equalsIgnoreCase("")) {
            checkBox3.setText(alt3);
            checkBox3.setVisibility(View.VISIBLE);
        } else {
            checkBox3.setVisibility(View.GONE);
        }

        if (!alt4.equalsIgnoreCase("")) {
            checkBox4.setText(alt4);
            checkBox4.setVisibility(View.VISIBLE);
        } else {
            checkBox4.setVisibility(View.GONE);
        }

        // Cleared before the listeners are attached, so these resets send no answer to the
        // presenter.
        checkBox1.setChecked(false);
        checkBox2.setChecked(false);
        checkBox3.setChecked(false);
        checkBox4.setChecked(false);

        // Example: checking "Yes" with lastSelected empty sends "Yes" and stores it; unchecking
        // "Yes" then matches lastSelected with isChecked false, so the answer is cleared to "".
        // Any other change sends this box's text.
        checkBox1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                String answer;
                if (lastSelected.equalsIgnoreCase(checkBox1.getText().toString()) && !isChecked)
                    answer = "";
                else
                    answer = checkBox1.getText().toString();
                lastSelected = checkBox1.getText().toString();

                presenter.setAnswer(mChecklist, mSection, mQuestion, answer);

            }
        });

        checkBox2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                String answer;
                if (lastSelected.equalsIgnoreCase(checkBox2.getText().toString()) && !isChecked)
                    answer = "";
                else
                    answer = checkBox2.getText().toString();
                lastSelected = checkBox2.getText().toString();

                presenter.setAnswer(mChecklist, mSection, mQuestion, answer);

            }
        });

        checkBox3.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                String answer;
                if (lastSelected.equalsIgnoreCase(checkBox3.getText().toString()) && !isChecked)
                    answer = "";
                else
                    answer = checkBox3.getText().toString();
                lastSelected = checkBox3.getText().toString();

                presenter.setAnswer(mChecklist, mSection, mQuestion, answer);

            }
        });

        checkBox4.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                String answer;
                if (lastSelected.equalsIgnoreCase(checkBox4.getText().toString()) && !isChecked)
                    answer = "";
                else
                    answer = checkBox4.getText().toString();
                lastSelected = checkBox4.getText().toString();

                presenter.setAnswer(mChecklist, mSection, mQuestion, answer);
            }
        });
    }

    /**
     * Checks the first alternative that matches the stored answer, ignoring case; a null or empty
     * answer checks nothing. setChecked(true) fires the listener from setupCheckbox, which sends
     * the same answer to the presenter and updates lastSelected.
     */
    private void selectAnswer(Section section, Question question) {
        String answer = question.getSelected();
        ArrayList<String> values = new ArrayList<>(section.getAlternatives().values());
        final String alt1 = values.get(0);
        final String alt2 = values.get(1);
        final String alt3 = values.get(2);
        final String alt4 = values.get(3);
        if (answer != null && !answer.equalsIgnoreCase("")) {
            if (alt1.equalsIgnoreCase(answer))
                checkBox1.setChecked(true);
            else if (alt2.equalsIgnoreCase(answer))
                checkBox2.setChecked(true);
            else if (alt3.equalsIgnoreCase(answer))
                checkBox3.setChecked(true);
            else if (alt4.equalsIgnoreCase(answer))
                checkBox4.setChecked(true);
        }
    }

    /**
     * Dismisses the dialog and moves the stored page back one, staying at 0, so the pager lands on
     * a remaining picture. It then deletes the attachment at the page that was shown. Example:
     * index 2 stores 1 and deletes the key urlsMapKeys[2]; index 0 stays 0 and deletes the first
     * key.
     */
    @Override
    public void onDeleteImageClicked(AlertDialog dialog) {
        dialog.dismiss();
        int index = presenter.getIndexValue(mQuestion.getId());
        if (index > 0) {
            presenter.setIndexValue(mQuestion.getId(), index - 1);
        } else {
            presenter.setIndexValue(mQuestion.getId(), 0);
        }
        // Uses the local index read before the update, so the removed item is the one that was on
        // screen.
        presenter.deleteAttachement(mChecklist, mSection, mQuestion, mQuestion.getUrls().get(urlsMapKeys[index]));
    }
}
