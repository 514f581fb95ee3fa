/*
 * Robolectric tests of the task calendar in MainActivity's Activity tab, of CalendarTaskActivity,
 * where tasks are created, edited and deleted, and of the task filter screen. setUp signs up, gets
 * the MainActivity controller and keeps the user and project ids that make up every
 * task_list/<owner>/<project> path. Child screens are reached by pausing and stopping MainActivity
 * through its controller and following the activity it started, and backToCalendar later restarts
 * and resumes it, so the two steps come in pairs. Results are checked both in the calendar's
 * nested lists, read through listed, and in the stored records. Popup menus are clicked through
 * the window manager's root views.
 */
package obronix.me.beta.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.google.firebase.database.DataSnapshot;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import obronix.me.beta.AppHost;
import obronix.me.beta.R;
import obronix.me.beta.data.source.DataRepository;
import obronix.me.beta.firebase.Db;
import obronix.me.beta.mainActivity.MainActivity;
import obronix.me.beta.task.taskView.CalendarTaskActivity;

@RunWith(RobolectricTestRunner.class)
public class TaskTest {
    /**
     * Controller of MainActivity: newTask and openFromMenu stop it, backToCalendar restarts it,
     * and tests that reopen the project replace it together with main.
     */
    private ActivityController<MainActivity> mainCtl;
    private MainActivity main;
    /**
     * The signed-in user's id and the selected project's id, set in setUp; every seeded task
     * carries project as its projectId.
     */
    private String me, project;

    @Before
    public void setUp() throws Exception {
        AppHost.reset();
        AppHost.signUpAndOpenProject();
        // mainCtl and main both come from this reopened MainActivity, and every later step acts on
        // this instance.
        mainCtl = Db.enableChecklistAndActivityAndReopen();
        main = mainCtl.get();
        me = DataRepository.getInstance().getUser().getId();
        project = DataRepository.getInstance().getSelectedProject().getId();
    }

    /** The Activity tab: the last item of MainActivity's bar. */
    private void openActivityTab() {
        AHBottomNavigation bar = main.findViewById(R.id.bottom_navigation);
        // The Activity tab is the last item, whatever the count; after idling, the task module
        // fragment must be attached under its tag.
        bar.setCurrentItem(bar.getItemsCount() - 1);
        ShadowLooper.idleMainLooper();
        assertNotNull(main.getSupportFragmentManager().findFragmentByTag("TaskModuleView"));
    }

    /** The calendar's "+" sheet, "new task": CalendarTaskActivity for the open project (source 1). */
    private CalendarTaskActivity newTask() {
        // The fab opens a bottom-sheet fragment that is found by its tag only after idling, and
        // its add_task entry starts the new-task screen.
        main.findViewById(R.id.fab_button).performClick();
        ShadowLooper.idleMainLooper();
        DialogFragment sheet = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("add_photo_dialog_fragment");
        sheet.getDialog().findViewById(R.id.add_task).performClick();
        // MainActivity is paused and stopped as leaving it for another activity would do;
        // backToCalendar is the matching restart.
        mainCtl.pause().stop();
        return AppHost.follow(main, CalendarTaskActivity.class).get();
    }

    private static void pickDate(CalendarTaskActivity a, Calendar day) {
        a.findViewById(R.id.autocomplete_date).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Calendar.MONTH is zero-based and updateDate also takes a zero-based month, so the three
        // fields pass through unchanged.
        picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        String shown = ((AutoCompleteTextView) a.findViewById(R.id.autocomplete_date)).getText().toString();
        // The field must show the day as dd/MM/yyyy, and the repository's selected task must hold
        // that same string as its expected date.
        assertEquals(new SimpleDateFormat("dd/MM/yyyy", Locale.ITALIAN).format(day.getTime()), shown);
        assertEquals("task of the repository", shown, DataRepository.getInstance().getSelectedTask().getExpectedDate());
    }

    /** Chooses an entry of a dropdown as a tap on its list does. */
    private static void choose(CalendarTaskActivity a, int id, int position) {
        AutoCompleteTextView field = a.findViewById(id);
        // The field's own adapter is set on a throwaway ListView so that the listener can look up
        // the item from the parent and the position; the clicked view is null and the id equals
        // the position.
        ListView list = new ListView(a);
        list.setAdapter(field.getAdapter());
        field.getOnItemClickListener().onItemClick(list, null, position, position);
    }

    private void backToCalendar() {
        // Assumes main was stopped by newTask or openFromMenu; the looper is idled so the calendar
        // has reloaded before it is read.
        mainCtl.restart().start().resume();
        ShadowLooper.idleMainLooper();
    }

    /**
     * A contact entry holding just a full name and an e-mail.
     */
    private static Map<String, Object> contact(String name, String email) {
        Map<String, Object> c = new HashMap<>();
        c.put("fullName", name);
        c.put("email", email);
        return c;
    }

    @Test
    public void createTasksFromTheCalendarAndDeleteOne() throws Exception {
        // Contacts of the admin's registry (kept by the contacts screens).
        Db.put("contacts/" + me + "/c1", contact("Luca Bianchi", "luca@edil.example"));
        Db.put("contacts/" + me + "/c2", contact("Anna Verdi", "anna@edil.example"));
        openActivityTab();
        Calendar today = Calendar.getInstance();
        String date = new SimpleDateFormat("dd/MM/yyyy", Locale.ITALIAN).format(today.getTime());

        CalendarTaskActivity task = newTask();
        task.findViewById(R.id.feedback_save).performClick();        // no title, no date: nothing saved
        // The title field must carry the error and the activity must not start finishing.
        assertNotNull(((EditText) task.findViewById(R.id.titleEditText)).getError());
        assertFalse(task.isFinishing());
        ((EditText) task.findViewById(R.id.titleEditText)).setText("Montare il ponteggio");
        ((EditText) task.findViewById(R.id.subtitle_text)).setText("Lato nord, due piani");
        pickDate(task, today);
        // Position 2 of the priority dropdown is stored as the string 2, which the assertion on
        // priority checks below.
        choose(task, R.id.autocomplete_priority, 2);
        // Assignees from the contacts registry.
        task.findViewById(R.id.relative_assegnee).performClick();
        ShadowLooper.idleMainLooper();
        ListView contacts = task.findViewById(R.id.itemList);
        // Both contacts written above must be listed before their checkboxes are clicked.
        AppHost.waitFor("the contacts", () -> contacts.getAdapter().getCount() == 2);
        for (int i = 0; i < 2; i++) contacts.getAdapter().getView(i, null, contacts).findViewById(R.id.checkObject).performClick();
        task.findViewById(R.id.relative_confirm_add).performClick();
        ShadowLooper.idleMainLooper();
        // The assignee label shows how many contacts were picked, not their names.
        assertEquals("2", ((TextView) task.findViewById(R.id.label_assegnee)).getText().toString());
        task.findViewById(R.id.feedback_save).performClick();
        // A save counts as done when the screen starts finishing.
        AppHost.waitFor("the task saved", task::isFinishing);
        backToCalendar();

        CalendarTaskActivity second = newTask();
        ((EditText) second.findViewById(R.id.titleEditText)).setText("Ordinare il cemento");
        pickDate(second, today);
        choose(second, R.id.autocomplete_priority, 0);
        second.findViewById(R.id.feedback_save).performClick();
        // With a title and a date set, none of the three fields carries an error, and the project
        // field needs no input here.
        assertNull(((EditText) second.findViewById(R.id.titleEditText)).getError());
        assertNull(((com.google.android.material.textfield.TextInputLayout) second.findViewById(R.id.date_container)).getError());
        assertNull(((com.google.android.material.textfield.TextInputLayout) second.findViewById(R.id.project_container)).getError());
        AppHost.waitFor("the second task saved", second::isFinishing);
        backToCalendar();

        // The tasks are indexed by title; a repeated title would overwrite an entry, so a size of
        // two also shows that both titles are present.
        DataSnapshot tasks = Db.snapshot("task_list/" + me + "/" + project);
        Map<String, Map<String, Object>> byTitle = new HashMap<>();
        for (DataSnapshot t : tasks.getChildren()) byTitle.put((String) Db.field(t, "title"), (Map<String, Object>) t.getValue());
        assertEquals(2, byTitle.size());
        Map<String, Object> first = byTitle.get("Montare il ponteggio");
        assertEquals("Lato nord, due piani", first.get("description"));
        // The expected date is stored as the same dd/MM/yyyy text that the field showed.
        assertEquals(date, first.get("expectedDate"));
        assertEquals("2", first.get("priority"));
        assertEquals(project, first.get("projectId"));
        // Two assignees are stored, one for each contact picked.
        assertEquals(2, ((List<?>) first.get("assignees")).size());
        assertEquals("0", byTitle.get("Ordinare il cemento").get("priority"));

        // The assignees got the task by e-mail (Brevo, in the HTTP stand-in's outbox).
        File outbox = new File(main.getFilesDir(), "http-outbox.jsonl");
        // The outbox file is in MainActivity's files directory; read returns an empty string on
        // any failure, so the condition stays false until the file holds the task.
        AppHost.waitFor("the task e-mail", () -> outbox.exists() && read(outbox).contains("Montare il ponteggio"));
        String mail = read(outbox);
        assertTrue(mail, mail.contains("luca@edil.example") && mail.contains("anna@edil.example"));
        // The second task had no assignees, so nothing about it may appear in the outbox.
        assertFalse(mail.contains("Ordinare il cemento"));     // no assignees, no e-mail

        // The calendar lists both under today; delete one with a long press.
        ListView days = main.findViewById(R.id.list_calendar_task);
        try {
            // On a timeout the failure is rethrown with the listed text, the adapter and each
            // project's id and creator, which tells an empty calendar apart from a wrong project.
            AppHost.waitFor("both tasks listed", () -> listed(days).contains("Montare il ponteggio") && listed(days).contains("Ordinare il cemento"));
        } catch (AssertionError e) {
            StringBuilder p = new StringBuilder();
            for (obronix.me.beta.data.source.model.Project pr : DataRepository.getInstance().getProjects()) p.append(pr.getId()).append('/').append(pr.getProjectCreatorId()).append(' ');
            throw new AssertionError("listed=" + listed(days) + " adapter=" + days.getAdapter() + " projects=" + p, e);
        }
        // Both tasks are dated today, so the first day row is taken, and its inner list holds the
        // two tasks.
        ListView ofToday = days.getAdapter().getView(0, null, days).findViewById(R.id.list_view_tasks);
        // With exactly two rows, the cement task is at 0 when the first row shows Ordinare and at
        // 1 otherwise.
        int pos = AppHost.texts(ofToday.getAdapter().getView(0, null, ofToday)).contains("Ordinare") ? 0 : 1;
        // The long-click listener is called directly with the built row, as a long press would
        // call it.
        ofToday.getOnItemLongClickListener().onItemLongClick(ofToday, ofToday.getAdapter().getView(pos, null, ofToday), pos, pos);
        ShadowLooper.idleMainLooper();
        // The menu entry titled Elimina leads to a confirmation dialog whose delete_action removes
        // the task.
        clickMenuItem("Elimina");
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.delete_action).performClick();
        // Waits until the node is still a map holding one task, so the delete removed a single
        // task and not the project's whole list.
        AppHost.waitFor("one task left", () -> Db.snapshot("task_list/" + me + "/" + project).getValue() instanceof Map
                && ((Map<?, ?>) AppHost.read("task_list/" + me + "/" + project)).size() == 1);
        // The calendar must reload without the deleted title and still show the other.
        AppHost.waitFor("the list reloaded", () -> !listed(days).contains("Ordinare il cemento"));
        assertTrue(listed(days).contains("Montare il ponteggio"));
    }

    /** Two PDFs from the document picker are uploaded and kept on the task; its documents page lists them. */
    @Test
    public void taskWithPdfDocuments() throws Exception {
        openActivityTab();
        CalendarTaskActivity task = newTask();
        ((EditText) task.findViewById(R.id.titleEditText)).setText("Verbale di consegna");
        pickDate(task, Calendar.getInstance());
        task.findViewById(R.id.relative_documents).performClick();
        // The documents button must launch a document picker, and its intent is kept so that it
        // can be answered with a result.
        android.content.Intent pick = org.robolectric.Shadows.shadowOf(task).getNextStartedActivityForResult().intent;
        assertEquals(android.content.Intent.ACTION_OPEN_DOCUMENT, pick.getAction());
        android.content.ClipData clip = null;
        // Two small files are written in the cache and exposed through the app's FileProvider
        // authority; the first URI starts the ClipData and the second is added as an item, the way
        // a multi-select result carries them.
        for (String name : new String[]{"verbale.pdf", "pos.pdf"}) {
            File f = new File(task.getCacheDir(), name);
            // ISO_8859_1 writes one byte per character, so each file begins with the plain %PDF
            // header text.
            Files.write(f.toPath(), ("%PDF-1.4 " + name).getBytes(StandardCharsets.ISO_8859_1));
            android.net.Uri uri = androidx.core.content.FileProvider.getUriForFile(task, "obronix.me.beta.provider", f);
            if (clip == null) clip = android.content.ClipData.newRawUri(name, uri); else clip.addItem(new android.content.ClipData.Item(uri));
        }
        android.content.Intent picked = new android.content.Intent();
        picked.setClipData(clip);
        // Delivers RESULT_OK with the clip to the picker request, as returning from the picker
        // would.
        org.robolectric.Shadows.shadowOf(task).receiveResult(pick, android.app.Activity.RESULT_OK, picked);
        // letter_doc counts the uploaded documents, and its reaching 2 marks both uploads as done.
        AppHost.waitFor("both uploaded", () -> "2".equals(((TextView) task.findViewById(R.id.letter_doc)).getText().toString()));
        task.findViewById(R.id.relative_documents).performClick();     // now the task's documents page
        ShadowLooper.idleMainLooper();
        ListView docs = task.findViewById(R.id.itemList);
        assertTrue(listed(docs), listed(docs).contains("verbale.pdf") && listed(docs).contains("pos.pdf"));
        // Leaves the documents page, so that the save button clicked is the one on the task form.
        task.getSupportFragmentManager().popBackStackImmediate();
        task.findViewById(R.id.feedback_save).performClick();
        AppHost.waitFor("the task saved", task::isFinishing);

        // Only one task exists, so the first child is the one just saved.
        DataSnapshot saved = Db.snapshot("task_list/" + me + "/" + project).getChildren().iterator().next();
        List<?> attachments = (List<?>) Db.field(saved, "attachments");
        assertEquals(2, attachments.size());
        for (Object a : attachments) {
            String url = (String) ((Map<?, ?>) a).get("urlCloud");
            // Each cloud URL must map to a stored object under the user's id and
            // Costants.TASK_DOCUMENT_FOLDER, and that object must have content.
            String object = com.google.firebase.standin.Backend.storagePathOf(url);
            assertTrue(object, object.startsWith(me + "/" + obronix.me.beta.utils.Costants.TASK_DOCUMENT_FOLDER + "/"));
            assertTrue(new File(com.google.firebase.standin.Backend.storageDir(), object).length() > 0);
        }
    }

    /** A task made from a report row (source 2, as the report adapters start it): note and photo carried over. */
    @Test
    public void taskFromAReportRow() {
        android.os.Bundle extras = new android.os.Bundle();
        extras.putInt("source", 2);
        extras.putString("task_description", "Parapetto mancante al secondo piano");
        ArrayList<obronix.me.beta.gallery.model.PhotoGallery> photos = new ArrayList<>();
        photos.add(new obronix.me.beta.gallery.model.PhotoGallery(1765900000L, "http://127.0.0.1:8765/v0/b/local/o/f1.jpg?alt=media",
                AppHost.NAME + " " + AppHost.SURNAME, "", me, "", ""));
        // The photo list travels as a Serializable ArrayList extra.
        extras.putSerializable("photos", photos);
        CalendarTaskActivity task = AppHost.launch(CalendarTaskActivity.class,
                new android.content.Intent(main, CalendarTaskActivity.class).putExtras(extras)).get();
        assertEquals("Parapetto mancante al secondo piano", ((EditText) task.findViewById(R.id.subtitle_text)).getText().toString());
        // The project field is hidden, yet the task is still saved with the open project, as
        // checked below.
        assertEquals(View.GONE, task.findViewById(R.id.project_container).getVisibility());
        // number_pic counts the photos carried over.
        assertEquals("1", ((TextView) task.findViewById(R.id.number_pic)).getText().toString());
        ((EditText) task.findViewById(R.id.titleEditText)).setText("Montare il parapetto");
        pickDate(task, Calendar.getInstance());
        task.findViewById(R.id.feedback_save).performClick();
        // The toast must already be shown right after save is clicked, before the screen has
        // finished.
        assertEquals(task.getString(R.string.task_created_toast), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        AppHost.waitFor("the task saved", task::isFinishing);
        DataSnapshot saved = Db.snapshot("task_list/" + me + "/" + project).getChildren().iterator().next();
        assertEquals("Parapetto mancante al secondo piano", Db.field(saved, "description"));
        assertEquals(project, Db.field(saved, "projectId"));
        // The carried photo is saved on the task.
        assertEquals(1, ((List<?>) Db.field(saved, "photos")).size());
    }

    /** The project typed into the task's project field and picked from the narrowed list is the one saved. */
    @Test
    public void projectPickedFromTheNarrowedList() {
        Map<String, Object> torino = new HashMap<>();
        torino.put("name", "Cantiere Torino");
        torino.put("projectCreatorId", me);
        // A second project, p2, created by the same user; the restart and the reopening of the
        // first project come after it so that the project list is expected to include it.
        Db.put("projects/" + me + "/p2", torino);
        mainCtl = AppHost.openProject(AppHost.restartSignedIn().get(), AppHost.PROJECT);
        main = mainCtl.get();
        openActivityTab();
        CalendarTaskActivity task = newTask();
        ((EditText) task.findViewById(R.id.titleEditText)).setText("Verificare le armature");
        pickDate(task, Calendar.getInstance());
        AutoCompleteTextView field = task.findViewById(R.id.autocomplete_project);
        ((android.widget.Filterable) field.getAdapter()).getFilter().filter("Torino");
        AppHost.waitFor("only Torino listed", () -> field.getAdapter().getCount() == 1);
        choose(task, R.id.autocomplete_project, 0);
        task.findViewById(R.id.feedback_save).performClick();
        AppHost.waitFor("the task saved", task::isFinishing);
        // The task goes under p2, and the open project gets no task list at all.
        assertTrue(AppHost.read("task_list/" + me + "/p2") instanceof Map);
        assertNull(AppHost.read("task_list/" + me + "/" + project));
    }

    /**
     * Seeds a task owned by the signed-in user.
     */
    private void seedTask(String id, String title, String status, String date) {
        seedTask(me, id, title, status, date);
    }

    /**
     * Builds a task with an empty description, priority 1 and the open project's id, under
     * task_list/<owner>/<project>/<id>; owner is a colleague's id for projects someone else
     * created, and project must already be set by setUp.
     */
    private void seedTask(String owner, String id, String title, String status, String date) {
        Map<String, Object> t = new HashMap<>();
        t.put("title", title);
        t.put("description", "");
        t.put("status", status);
        t.put("priority", "1");
        t.put("expectedDate", date);
        t.put("projectId", project);
        Db.put("task_list/" + owner + "/" + project + "/" + id, t);
    }

    /** The filter: keyword and status, saved for the calendar; then cleared. */
    @Test
    public void filterSavedAndCleared() {
        String date = new SimpleDateFormat("dd/MM/yyyy", Locale.ITALIAN).format(Calendar.getInstance().getTime());
        // Status 0 is open and status 1 is completed, as the filter and edit tests read them; only
        // t1 both contains ponteggio and is open.
        seedTask("t1", "Montare il ponteggio", "0", date);
        seedTask("t2", "Smontare il ponteggio", "1", date);
        seedTask("t3", "Ordinare il cemento", "0", date);
        openActivityTab();
        ListView days = main.findViewById(R.id.list_calendar_task);
        // All three seeded tasks show before any filter is set.
        AppHost.waitFor("three tasks", () -> listed(days).contains("Montare") && listed(days).contains("Smontare") && listed(days).contains("cemento"));
        // There is no filter bar while no filter is set.
        assertEquals(View.GONE, main.findViewById(R.id.relative_filter).getVisibility());

        main.findViewById(R.id.fab_button).performClick();
        ShadowLooper.idleMainLooper();
        DialogFragment sheet = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("add_photo_dialog_fragment");
        sheet.getDialog().findViewById(R.id.filter).performClick();
        mainCtl.pause().stop();
        androidx.fragment.app.FragmentActivity filter = AppHost.follow(main, obronix.me.beta.task.filterView.TaskFilterActivity.class).get();
        ((EditText) filter.findViewById(R.id.titleEditText)).setText("ponteggio");
        // The keyword drops the cement task and the uncompleted check drops Smontare, whose status
        // is 1, which leaves Montare.
        filter.findViewById(R.id.check_uncompleted).performClick();
        filter.findViewById(R.id.feedback_save).performClick();
        assertTrue(filter.isFinishing());
        backToCalendar();
        AppHost.waitFor("only the open scaffolding task", () -> listed(days).contains("Montare") && !listed(days).contains("Smontare") && !listed(days).contains("cemento"));
        // With a filter saved, the filter bar shows.
        assertEquals(View.VISIBLE, main.findViewById(R.id.relative_filter).getVisibility());

        // The filter bar reopens the filter with its values; "delete filters" empties it.
        main.findViewById(R.id.relative_filter).performClick();
        mainCtl.pause().stop();
        androidx.fragment.app.FragmentActivity again = AppHost.follow(main, obronix.me.beta.task.filterView.TaskFilterActivity.class).get();
        // The reopened filter screen comes back filled with the saved keyword.
        assertEquals("ponteggio", ((EditText) again.findViewById(R.id.titleEditText)).getText().toString());
        again.findViewById(R.id.delete_filters).performClick();
        // delete_filters asks first, and confirming clears the filter and closes the screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.delete_action).performClick();
        assertTrue(again.isFinishing());
        backToCalendar();
        // After clearing, the tasks that the filter hid are listed again and the bar is gone.
        AppHost.waitFor("all tasks again", () -> listed(days).contains("Smontare") && listed(days).contains("cemento"));
        assertEquals(View.GONE, main.findViewById(R.id.relative_filter).getVisibility());
    }

    /** The filter screen turned (its activity recreated) stays open and still saves. */
    @Test
    public void filterSurvivesRecreation() {
        openActivityTab();
        main.findViewById(R.id.fab_button).performClick();
        ShadowLooper.idleMainLooper();
        DialogFragment sheet = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("add_photo_dialog_fragment");
        sheet.getDialog().findViewById(R.id.filter).performClick();
        mainCtl.pause().stop();
        ActivityController<obronix.me.beta.task.filterView.TaskFilterActivity> ctl = AppHost.follow(main, obronix.me.beta.task.filterView.TaskFilterActivity.class);
        // Recreating the filter activity mimics a rotation; the rebuilt instance is taken from the
        // controller afterwards, because the first one has been destroyed.
        ctl.recreate();
        ShadowLooper.idleMainLooper();
        androidx.fragment.app.FragmentActivity filter = ctl.get();
        ((EditText) filter.findViewById(R.id.titleEditText)).setText("ponteggio");
        filter.findViewById(R.id.feedback_save).performClick();
        assertTrue(filter.isFinishing());
        backToCalendar();
        // A keyword alone is enough for the filter bar to show.
        assertEquals(View.VISIBLE, main.findViewById(R.id.relative_filter).getVisibility());
    }

    /** Edit a task from the calendar: new title, completed, a category of the registry (two added, one deleted). */
    @Test
    public void editTaskWithACategoryOfTheRegistry() {
        seedTask("t1", "Montare il ponteggio", "0", new SimpleDateFormat("dd/MM/yyyy", Locale.ITALIAN).format(Calendar.getInstance().getTime()));
        openActivityTab();
        ListView days = main.findViewById(R.id.list_calendar_task);
        AppHost.waitFor("the task", () -> listed(days).contains("Montare il ponteggio"));
        ListView ofToday = days.getAdapter().getView(0, null, days).findViewById(R.id.list_view_tasks);
        // A plain click on the task row opens it for editing, whereas a long press opens the row
        // menu.
        ofToday.performItemClick(ofToday.getAdapter().getView(0, null, ofToday), 0, 0);
        mainCtl.pause().stop();
        CalendarTaskActivity task = AppHost.follow(main, CalendarTaskActivity.class).get();
        EditText title = task.findViewById(R.id.titleEditText);
        assertEquals("Montare il ponteggio", title.getText().toString());
        // The status section is shown when an existing task is edited.
        assertEquals(View.VISIBLE, task.findViewById(R.id.relative_status).getVisibility());
        title.setText("Collaudare il ponteggio");
        // Checking completed is what stores status 1.
        task.findViewById(R.id.check_completed).performClick();

        // The categories registry: an empty name is refused, two added, one deleted, the other chosen.
        task.findViewById(R.id.relative_category).performClick();
        ShadowLooper.idleMainLooper();
        // The empty name must keep the add dialog open with an error on the field, while each of
        // the other names closes it.
        for (String name : new String[]{"", "Sicurezza", "Impianti"}) {
            task.findViewById(R.id.createNew).performClick();
            Dialog add = ShadowDialog.getLatestDialog();
            ((EditText) add.findViewById(R.id.fullname)).setText(name);
            add.findViewById(R.id.new_inspector_next).performClick();
            ShadowLooper.idleMainLooper();
            assertEquals(name.isEmpty(), add.isShowing());
            if (name.isEmpty()) assertNotNull(((EditText) add.findViewById(R.id.fullname)).getError());
        }
        String categories = "task_category/" + me;
        ListView list = task.findViewById(R.id.itemList);
        // Both the list and the task_category record under the user must reach two entries.
        AppHost.waitFor("two categories", () -> list.getAdapter().getCount() == 2 && AppHost.read(categories) instanceof Map
                && ((Map<?, ?>) AppHost.read(categories)).size() == 2);
        // The two rows come in no fixed order, so the row showing Impianti is located first.
        int impianti = AppHost.texts(list.getAdapter().getView(0, null, list)).contains("Impianti") ? 0 : 1;
        list.getAdapter().getView(impianti, null, list).findViewById(R.id.delete).performClick();
        // Here exit_close confirms the delete, as the wait for one category left shows.
        ShadowDialog.getLatestDialog().findViewById(R.id.exit_close).performClick();
        AppHost.waitFor("one category left", () -> ((Map<?, ?>) AppHost.read(categories)).size() == 1);
        // The stored record drops first, and the list then follows it down to one row.
        AppHost.waitFor("the list follows", () -> list.getAdapter().getCount() == 1);
        // The add button of the remaining row picks Sicurezza for the task.
        list.getAdapter().getView(0, null, list).findViewById(R.id.add).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("Sicurezza", ((TextView) task.findViewById(R.id.category_label)).getText().toString());

        task.findViewById(R.id.feedback_save).performClick();
        AppHost.waitFor("the task saved", task::isFinishing);
        // The edit updates t1 in place: there is still one task, with the new title, status 1 and
        // the category's name.
        Map<?, ?> saved = (Map<?, ?>) AppHost.read("task_list/" + me + "/" + project);
        assertEquals(1, saved.size());
        Map<?, ?> t1 = (Map<?, ?>) saved.get("t1");
        assertEquals("Collaudare il ponteggio", t1.get("title"));
        assertEquals("1", t1.get("status"));
        assertEquals("Sicurezza", ((Map<?, ?>) t1.get("category")).get("name"));
    }

    /** The task's screen from the row menu: cancel with changes asks and saves; unchanged closes; delete there. */
    @Test
    public void cancelAskForChangesAndDeleteFromTheTask() throws Exception {
        String date = new SimpleDateFormat("dd/MM/yyyy", Locale.ITALIAN).format(Calendar.getInstance().getTime());
        seedTask("t1", "Montare il ponteggio", "0", date);
        seedTask("t2", "Ordinare il cemento", "0", date);
        openActivityTab();
        ListView days = main.findViewById(R.id.list_calendar_task);
        AppHost.waitFor("both tasks", () -> listed(days).contains("Montare") && listed(days).contains("cemento"));

        CalendarTaskActivity task = openFromMenu(days, "Montare");
        ((EditText) task.findViewById(R.id.titleEditText)).setText("Smontare il ponteggio");
        task.findViewById(R.id.feedback_cancel).performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        // Because the title changed, cancel must ask with calendar_task_discard_modify.
        assertEquals(task.getString(R.string.calendar_task_discard_modify), ((TextView) ask.findViewById(R.id.labelDelete)).getText().toString());
        ask.findViewById(R.id.delete_action).performClick();           // "save"
        // The new title is stored under t1, and the screen closes afterwards.
        AppHost.waitFor("the change saved", () -> "Smontare il ponteggio".equals(AppHost.read("task_list/" + me + "/" + project + "/t1/title")));
        AppHost.waitFor("the screen closed", task::isFinishing);
        backToCalendar();
        AppHost.waitFor("the new title listed", () -> listed(days).contains("Smontare"));

        CalendarTaskActivity same = openFromMenu(days, "cemento");
        same.findViewById(R.id.feedback_cancel).performClick();        // nothing changed: no question
        assertTrue(same.isFinishing());
        backToCalendar();

        CalendarTaskActivity doomed = openFromMenu(days, "cemento");
        // The task screen's own delete button asks for confirmation, then removes t2 only, while
        // t1 keeps its edited title.
        doomed.findViewById(R.id.delete_button).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.delete_action).performClick();
        AppHost.waitFor("t2 deleted", () -> AppHost.read("task_list/" + me + "/" + project + "/t2") == null);
        assertEquals("Smontare il ponteggio", AppHost.read("task_list/" + me + "/" + project + "/t1/title"));
    }

    /** A project a colleague created: its tasks sit under the colleague's id, and both deletes remove them there. */
    @Test
    public void deleteTasksOfAColleaguesProject() throws Exception {
        String tasks = "task_list/uColleague/" + project;
        String date = new SimpleDateFormat("dd/MM/yyyy", Locale.ITALIAN).format(Calendar.getInstance().getTime());
        // The project's creator is set to uColleague and the tasks are seeded under that id, and
        // only then is the project reopened.
        Db.put("projects/" + me + "/" + project + "/projectCreatorId", "uColleague");
        seedTask("uColleague", "t1", "Montare il ponteggio", "0", date);
        seedTask("uColleague", "t2", "Ordinare il cemento", "0", date);
        mainCtl = AppHost.openProject(AppHost.restartSignedIn().get(), AppHost.PROJECT);
        main = mainCtl.get();
        openActivityTab();
        ListView days = main.findViewById(R.id.list_calendar_task);
        AppHost.waitFor("both tasks", () -> listed(days).contains("Montare") && listed(days).contains("cemento"));

        ListView ofToday = days.getAdapter().getView(0, null, days).findViewById(R.id.list_view_tasks);
        // The cement task is deleted through the long-press menu, and it must disappear from the
        // colleague's path.
        int pos = AppHost.texts(ofToday.getAdapter().getView(0, null, ofToday)).contains("cemento") ? 0 : 1;
        ofToday.getOnItemLongClickListener().onItemLongClick(ofToday, ofToday.getAdapter().getView(pos, null, ofToday), pos, pos);
        ShadowLooper.idleMainLooper();
        clickMenuItem("Elimina");
        ShadowDialog.getLatestDialog().findViewById(R.id.delete_action).performClick();
        AppHost.waitFor("t2 deleted", () -> AppHost.read(tasks + "/t2") == null);
        AppHost.waitFor("the list reloaded", () -> !listed(days).contains("cemento"));

        CalendarTaskActivity task = openFromMenu(days, "Montare");
        // Deleting from the task screen must remove t1 from the colleague's path as well.
        task.findViewById(R.id.delete_button).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.delete_action).performClick();
        AppHost.waitFor("t1 deleted", () -> AppHost.read(tasks + "/t1") == null);
    }

    /** A task of a project a colleague created, edited: it is updated under the colleague's id, not copied. */
    @Test
    public void editTaskOfAColleaguesProject() throws Exception {
        Db.put("projects/" + me + "/" + project + "/projectCreatorId", "uColleague");
        seedTask("uColleague", "t1", "Montare il ponteggio", "0", new SimpleDateFormat("dd/MM/yyyy", Locale.ITALIAN).format(Calendar.getInstance().getTime()));
        mainCtl = AppHost.openProject(AppHost.restartSignedIn().get(), AppHost.PROJECT);
        main = mainCtl.get();
        openActivityTab();
        ListView days = main.findViewById(R.id.list_calendar_task);
        AppHost.waitFor("the task", () -> listed(days).contains("Montare"));

        CalendarTaskActivity task = openFromMenu(days, "Montare");
        ((EditText) task.findViewById(R.id.titleEditText)).setText("Smontare il ponteggio");
        task.findViewById(R.id.feedback_save).performClick();
        AppHost.waitFor("the task saved", task::isFinishing);
        // The title changes under the colleague's path, and nothing appears under the user's own
        // id.
        assertEquals("Smontare il ponteggio", AppHost.read("task_list/uColleague/" + project + "/t1/title"));
        assertNull(AppHost.read("task_list/" + me + "/" + project));
    }

    /** "Modifica testo" of the row menu of the task whose row shows text. */
    private CalendarTaskActivity openFromMenu(ListView days, String text) throws Exception {
        // Same two-row choice as in the calendar test: position 0 when the first row's texts
        // contain text, else 1; then the Modifica testo entry is clicked, MainActivity is stopped
        // and the started task screen is followed, so a call must be paired with backToCalendar.
        ListView ofToday = days.getAdapter().getView(0, null, days).findViewById(R.id.list_view_tasks);
        int pos = AppHost.texts(ofToday.getAdapter().getView(0, null, ofToday)).contains(text) ? 0 : 1;
        ofToday.getOnItemLongClickListener().onItemLongClick(ofToday, ofToday.getAdapter().getView(pos, null, ofToday), pos, pos);
        ShadowLooper.idleMainLooper();
        clickMenuItem("Modifica testo");
        mainCtl.pause().stop();
        return AppHost.follow(main, CalendarTaskActivity.class).get();
    }

    /** What the list's rows show, nested lists included (rows as the list makes them). */
    static String listed(ListView list) {
        // Joins each row's texts and, depth-first, the texts of its nested list_view_tasks list,
        // with rows built with no convert view; without an adapter the loop never runs and the
        // result is empty.
        StringBuilder sb = new StringBuilder();
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            sb.append(AppHost.texts(row));
            ListView inner = row.findViewById(R.id.list_view_tasks);
            if (inner != null) sb.append(listed(inner));
        }
        return sb.toString();
    }

    /**
     * Returns the file as UTF-8 text, or an empty string on any exception, a missing file
     * included, so polling conditions can call it before the file exists.
     */
    static String read(File f) {
        try {
            return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return "";
        }
    }

    /** Clicks the entry of the shown popup menu whose title is text. */
    static void clickMenuItem(String text) throws Exception {
        // A popup menu lives in its own window outside the activity's views, so the framework's
        // WindowManagerGlobal instance and its private mViews list of attached window roots are
        // reached by reflection.
        Object global = Class.forName("android.view.WindowManagerGlobal").getMethod("getInstance").invoke(null);
        java.lang.reflect.Field f = global.getClass().getDeclaredField("mViews");
        f.setAccessible(true);
        List<?> roots = (List<?>) f.get(global);
        // The scan starts at the last root, the window attached most recently, so the newest popup
        // is searched first; only the first ListView of each root is checked.
        for (int r = roots.size() - 1; r >= 0; r--) {
            ListView list = findList((View) roots.get(r));
            if (list == null) continue;
            for (int i = 0; i < list.getAdapter().getCount(); i++)
                if (String.valueOf(list.getAdapter().getItem(i)).equals(text)) {
                    list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                    ShadowLooper.idleMainLooper();
                    return;
                }
        }
        // No root held an item with that title.
        throw new AssertionError("no menu item " + text);
    }

    /**
     * Searches depth-first in pre-order and returns the first ListView in the tree, or null when
     * there is none.
     */
    private static ListView findList(View v) {
        if (v instanceof ListView) return (ListView) v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                ListView l = findList(((ViewGroup) v).getChildAt(i));
                if (l != null) return l;
            }
        return null;
    }
}
