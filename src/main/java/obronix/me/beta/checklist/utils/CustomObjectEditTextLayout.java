/*
 * A compound view that inflates a layout of ten text inputs, each paired with a microphone button,
 * and shows as many of them as there are entries in a field map. setData stores the map and the
 * activity, hides the unused slots, then fills each slot's hint, value and input behaviour in the
 * map's iteration order. bind tags the same slots with the map keys, and getData writes the typed
 * text back into the fields by matching each edit text's tag to a key. A field's type decides its
 * slot's behaviour: STRING gets a speech-recognition button, DATE opens a date picker and NUMBER
 * gets a numeric keyboard.
 */
package obronix.me.beta.checklist.utils;

import obronix.me.beta.R;
import obronix.me.beta.checklist.POJOs.models.Field;
import obronix.me.beta.data.source.DataRepository;
import obronix.me.beta.utils.Costants;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.speech.RecognizerIntent;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

public class CustomObjectEditTextLayout extends RelativeLayout {

    /**
     * Slot n is the triple inputN, editN and microphoneN: the input carries the hint and
     * visibility, the edit text carries the text and the key tag, and the microphone starts speech
     * input for that edit text.
     */
    private TextInputLayout input1, input2, input3, input4, input5, input6, input7, input8, input9, input10;
    private TextInputEditText edit1, edit2, edit3, edit4, edit5, edit6, edit7, edit8, edit9, edit10;
    private RelativeLayout microphone1, microphone2, microphone3, microphone4, microphone5, microphone6, microphone7, microphone8, microphone9, microphone10;
    /**
     * Starts as an empty map, so getData called before setData loops over nothing and returns an
     * empty map.
     */
    private Map<String, Field> fields = new TreeMap<>();
    /**
     * Kept for inflation in init and as the parent context of the date picker dialog.
     */
    private Context context;
    /**
     * Null until setData runs; the speech launcher uses it, and microphone listeners are only
     * attached inside setData, after it is assigned.
     */
    private Activity activity;

    /**
     * Each constructor stores the context before calling init, because init inflates the layout
     * from it.
     */
    public CustomObjectEditTextLayout(Context context) {
        super(context);

        this.context = context;
        init();
    }

    public CustomObjectEditTextLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.context = context;
        init();
    }

    public CustomObjectEditTextLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        this.context = context;
        init();
    }

    public CustomObjectEditTextLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        this.context = context;
        init();
    }

    private void init()
    {
        LayoutInflater inflater = LayoutInflater.from(this.context);
        // With attachToRoot true the layout's children are added to this view and the returned
        // view is this one, so the lookups below search those children.
        View view = inflater.inflate(R.layout.edit_text_custom_object_layout, this, true);

        input1 = (TextInputLayout) view.findViewById(R.id.textLayout1);
        input2 = (TextInputLayout) view.findViewById(R.id.textLayout2);
        input3 = (TextInputLayout) view.findViewById(R.id.textLayout3);
        input4 = (TextInputLayout) view.findViewById(R.id.textLayout4);
        input5 = (TextInputLayout) view.findViewById(R.id.textLayout5);
        input6 = (TextInputLayout) view.findViewById(R.id.textLayout6);
        input7 = (TextInputLayout) view.findViewById(R.id.textLayout7);
        input8 = (TextInputLayout) view.findViewById(R.id.textLayout8);
        input9 = (TextInputLayout) view.findViewById(R.id.textLayout9);
        input10 = (TextInputLayout) view.findViewById(R.id.textLayout10);

        edit1 = (TextInputEditText) view.findViewById(R.id.editText1);
        edit2 = (TextInputEditText) view.findViewById(R.id.editText2);
        edit3 = (TextInputEditText) view.findViewById(R.id.editText3);
        edit4 = (TextInputEditText) view.findViewById(R.id.editText4);
        edit5 = (TextInputEditText) view.findViewById(R.id.editText5);
        edit6 = (TextInputEditText) view.findViewById(R.id.editText6);
        edit7 = (TextInputEditText) view.findViewById(R.id.editText7);
        edit8 = (TextInputEditText) view.findViewById(R.id.editText8);
        edit9 = (TextInputEditText) view.findViewById(R.id.editText9);
        edit10 = (TextInputEditText) view.findViewById(R.id.editText10);

        microphone1 = (RelativeLayout) view.findViewById(R.id.microphone_relative_1);
        microphone2 = (RelativeLayout) view.findViewById(R.id.microphone_relative_2);
        microphone3 = (RelativeLayout) view.findViewById(R.id.microphone_relative_3);
        microphone4 = (RelativeLayout) view.findViewById(R.id.microphone_relative_4);
        microphone5 = (RelativeLayout) view.findViewById(R.id.microphone_relative_5);
        microphone6 = (RelativeLayout) view.findViewById(R.id.microphone_relative_6);
        microphone7 = (RelativeLayout) view.findViewById(R.id.microphone_relative_7);
        microphone8 = (RelativeLayout) view.findViewById(R.id.microphone_relative_8);
        microphone9 = (RelativeLayout) view.findViewById(R.id.microphone_relative_9);
        microphone10 = (RelativeLayout) view.findViewById(R.id.microphone_relative_10);
    }

    // Tags each edit text with the key of the field it shows, in map order.
    public void bind(Map<String, Field> fields)
    {
        // Slot numbers follow the iteration order of the map passed here, starting at 1 to match
        // the case labels. That order must match the order of the map later given to setData, or
        // keys get tagged onto edit texts whose hints show other fields.
        int position = 1;
        for (Map.Entry<String, Field> field : fields.entrySet())
        {
            field.getValue().getUsage();

            switch(position)
            {
                case 1:
                    edit1.setTag(field.getKey());
                    // Only the first slot can take focus here, and only when its field is STRING
                    // or NUMBER; a DATE edit text is made unfocusable in setDateDialog anyway.
                    if (field.getValue().getType().equalsIgnoreCase("STRING") ||
                            field.getValue().getType().equalsIgnoreCase("NUMBER"))
                        edit1.requestFocus();
                    break;
                case 2:
                    edit2.setTag(field.getKey());
                    break;
                case 3:
                    edit3.setTag(field.getKey());
                    break;
                case 4:
                    edit4.setTag(field.getKey());
                    break;
                case 5:
                    edit5.setTag(field.getKey());
                    break;
                case 6:
                    edit6.setTag(field.getKey());
                    break;
                case 7:
                    edit7.setTag(field.getKey());
                    break;
                case 8:
                    edit8.setTag(field.getKey());
                    break;
                case 9:
                    edit9.setTag(field.getKey());
                    break;
                case 10:
                    edit10.setTag(field.getKey());
                    break;
                // Entries after the tenth get no tag, so getData never copies text into them.
                default:
                    break;
            }

            position++;
        }
    }

    /**
     * Stores the caller's map by reference, not a copy, so getData later updates the caller's
     * Field objects and map in place.
     */
    public void setData(Activity activity, Map<String, Field> fields)
    {
        this.fields = fields;
        this.activity = activity;
        setFieldVisibility();
        setData();
    }

    private void setFieldVisibility()
    {
        // A map of size n hides slots n+1 to 10; for example size 3 hides input4 to input10. Sizes
        // 0 and 10 or more match no case and leave every slot as it is. Slots are only ever hidden
        // here, never shown again, so a later setData with more fields keeps earlier hidden slots
        // gone.
        switch (fields.size())
        {
            case 1:
                input2.setVisibility(View.GONE);
                input3.setVisibility(View.GONE);
                input4.setVisibility(View.GONE);
                input5.setVisibility(View.GONE);
                input6.setVisibility(View.GONE);
                input7.setVisibility(View.GONE);
                input8.setVisibility(View.GONE);
                input9.setVisibility(View.GONE);
                input10.setVisibility(View.GONE);
                break;
            case 2:
                input3.setVisibility(View.GONE);
                input4.setVisibility(View.GONE);
                input5.setVisibility(View.GONE);
                input6.setVisibility(View.GONE);
                input7.setVisibility(View.GONE);
                input8.setVisibility(View.GONE);
                input9.setVisibility(View.GONE);
                input10.setVisibility(View.GONE);
                break;
            case 3:
                input4.setVisibility(View.GONE);
                input5.setVisibility(View.GONE);
                input6.setVisibility(View.GONE);
                input7.setVisibility(View.GONE);
                input8.setVisibility(View.GONE);
                input9.setVisibility(View.GONE);
                input10.setVisibility(View.GONE);
                break;
            case 4:
                input5.setVisibility(View.GONE);
                input6.setVisibility(View.GONE);
                input7.setVisibility(View.GONE);
                input8.setVisibility(View.GONE);
                input9.setVisibility(View.GONE);
                input10.setVisibility(View.GONE);
                break;
            case 5:
                input6.setVisibility(View.GONE);
                input7.setVisibility(View.GONE);
                input8.setVisibility(View.GONE);
                input9.setVisibility(View.GONE);
                input10.setVisibility(View.GONE);
                break;
            case 6:
                input7.setVisibility(View.GONE);
                input8.setVisibility(View.GONE);
                input9.setVisibility(View.GONE);
                input10.setVisibility(View.GONE);
                break;
            case 7:
                input8.setVisibility(View.GONE);
                input9.setVisibility(View.GONE);
                input10.setVisibility(View.GONE);
                break;
            case 8:
                input9.setVisibility(View.GONE);
                input10.setVisibility(View.GONE);
                break;
            case 9:
                input10.setVisibility(View.GONE);
                break;
        }
    }

    private void setData()
    {
        // Incremented before the switch, so the first entry maps to case 1, the same numbering
        // bind uses.
        int position = 0;
        for (Map.Entry<String, Field> field : fields.entrySet())
        {
            Field f = field.getValue();

            position++;
            switch (position)
            {
                case 1:
                    input1.setHint(f.getName());
                    setType(f, edit1, microphone1);

                    // A null or empty value skips setText and leaves the edit text's existing
                    // content; equalsIgnoreCase against the empty string matches only the empty
                    // string.
                    if (f.getValue() != null && !f.getValue().equalsIgnoreCase(""))
                        edit1.setText(f.getValue());
                    break;
                case 2:
                    input2.setHint(f.getName());
                    setType(f, edit2, microphone2);

                    if (f.getValue() != null && !f.getValue().equalsIgnoreCase(""))
                        edit2.setText(f.getValue());
                    break;
                case 3:
                    input3.setHint(f.getName());
                    setType(f, edit3, microphone3);

                    if (f.getValue() != null && !f.getValue().equalsIgnoreCase(""))
                        edit3.setText(f.getValue());
                    break;
                case 4:
                    input4.setHint(f.getName());
                    setType(f, edit4, microphone4);

                    if (f.getValue() != null && !f.getValue().equalsIgnoreCase(""))
                        edit4.setText(f.getValue());
                    break;
                case 5:
                    input5.setHint(f.getName());
                    setType(f, edit5, microphone5);

                    if (f.getValue() != null && !f.getValue().equalsIgnoreCase(""))
                        edit5.setText(f.getValue());
                    break;
                case 6:
                    input6.setHint(f.getName());
                    setType(f, edit6, microphone6);

                    if (f.getValue() != null && !f.getValue().equalsIgnoreCase(""))
                        edit6.setText(f.getValue());
                    break;
                case 7:
                    input7.setHint(f.getName());
                    setType(f, edit7, microphone7);

                    if (f.getValue() != null && !f.getValue().equalsIgnoreCase(""))
                        edit7.setText(f.getValue());
                    break;
                case 8:
                    input8.setHint(f.getName());
                    setType(f, edit8, microphone8);

                    if (f.getValue() != null && !f.getValue().equalsIgnoreCase(""))
                        edit8.setText(f.getValue());
                    break;
                case 9:
                    input9.setHint(f.getName());
                    setType(f, edit9, microphone9);

                    if (f.getValue() != null && !f.getValue().equalsIgnoreCase(""))
                        edit9.setText(f.getValue());
                    break;
                case 10:
                    input10.setHint(f.getName());
                    setType(f, edit10, microphone10);

                    if (f.getValue() != null && !f.getValue().equalsIgnoreCase(""))
                        edit10.setText(f.getValue());
                    break;
                // Entries beyond the tenth have no slot and are not shown.
                default:
                    break;
            }
        }
    }

    // Copies each edit text's content into the field whose key matches its tag.
    public Map<String, Field> getData()
    {
        // For each key, the edit texts are checked from slot 1 to 10 and the first whose tag
        // matches supplies the text. Keys with no matching tag keep their old value.
        for (Map.Entry<String, Field> field : fields.entrySet())
        {
            String tag = field.getKey();
            Field f = field.getValue();

            // A tag is null when bind has not tagged that slot; equalsIgnoreCase with null returns
            // false, so untagged slots are skipped.
            if (tag.equalsIgnoreCase((String) edit1.getTag()))
            {
                f.setValue(edit1.getText().toString());
                // The tag equals the current key, since bind copied the tags from keys, so put
                // only replaces the value of an existing entry. That is not a structural change to
                // the map, so the entry-set loop continues without a concurrent modification
                // error.
                fields.put((String) edit1.getTag(), f);
            }
            else if (tag.equalsIgnoreCase((String) edit2.getTag()))
            {
                f.setValue(edit2.getText().toString());
                fields.put((String) edit2.getTag(), f);
            }
            else if (tag.equalsIgnoreCase((String) edit3.getTag()))
            {
                f.setValue(edit3.getText().toString());
                fields.put((String) edit3.getTag(), f);
            }
            else if (tag.equalsIgnoreCase((String) edit4.getTag()))
            {
                f.setValue(edit4.getText().toString());
                fields.put((String) edit4.getTag(), f);
            }
            else if (tag.equalsIgnoreCase((String) edit5.getTag()))
            {
                f.setValue(edit5.getText().toString());
                fields.put((String) edit5.getTag(), f);
            }
            else if (tag.equalsIgnoreCase((String) edit6.getTag()))
            {
                f.setValue(edit6.getText().toString());
                fields.put((String) edit6.getTag(), f);
            }
            else if (tag.equalsIgnoreCase((String) edit7.getTag()))
            {
                f.setValue(edit7.getText().toString());
                fields.put((String) edit7.getTag(), f);
            }
            else if (tag.equalsIgnoreCase((String) edit8.getTag()))
            {
                f.setValue(edit8.getText().toString());
                fields.put((String) edit8.getTag(), f);
            }
            else if (tag.equalsIgnoreCase((String) edit9.getTag()))
            {
                f.setValue(edit9.getText().toString());
                fields.put((String) edit9.getTag(), f);
            }
            else if (tag.equalsIgnoreCase((String) edit10.getTag()))
            {
                f.setValue(edit10.getText().toString());
                fields.put((String) edit10.getTag(), f);
            }
        }

        // The returned map is the same instance given to setData, now holding the edited values.
        return fields;
    }

    private void setType(Field field, TextInputEditText edit, RelativeLayout microphone)
    {
        // The type is compared ignoring case; any type other than the three below leaves the edit
        // text and microphone as inflated.
        String type = field.getType();
        if (type.equalsIgnoreCase("STRING"))
        {
            // The listener captures this slot's edit text, so recognized speech is routed to the
            // field whose button was tapped.
            microphone.setVisibility(View.VISIBLE);
            microphone.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    voiceRecognition(Costants.VOICE_CUSTOM_EDIT_TEXT_RECOGNITON, edit);
                }
            });
        }
        else if (type.equalsIgnoreCase("DATE"))
        {
            setDateDialog(edit);
        }
        else if (type.equalsIgnoreCase("NUMBER"))
        {
            // TYPE_CLASS_NUMBER without the signed or decimal flags gives a plain digit keyboard.
            edit.setInputType(InputType.TYPE_CLASS_NUMBER);
        }
    }

    private void setDateDialog(final TextInputEditText edit)
    {
        // Without focus, a tap does not open the keyboard but runs the click listener below, so
        // the date can only be set through the dialog.
        edit.setFocusable(false);
        // One calendar per edit text, shared by the listener and the dialog, so reopening the
        // dialog starts at the last picked date rather than today.
        final Calendar myCalendar = Calendar.getInstance();

        final DatePickerDialog.OnDateSetListener date = new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // DatePicker months are zero-based like Calendar's, so monthOfYear is stored
                // unchanged.
                myCalendar.set(Calendar.YEAR, year);
                myCalendar.set(Calendar.MONTH, monthOfYear);
                myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                // Picking day 5 with monthOfYear 2 writes 05/03 followed by the four-digit year;
                // the Italian locale has no effect on this all-digit pattern.
                String myFormat = "dd/MM/yyyy";
                SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.ITALIAN);
                edit.setText(sdf.format(myCalendar.getTime()));
            }

        };

        edit.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog opens at the shared calendar's current date, which is the present day
                // until a date is picked.
                new DatePickerDialog(context, date, myCalendar.get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                        myCalendar.get(Calendar.DAY_OF_MONTH)).show();
            }
        });
    }

    /**
     * Launches the system speech recognizer with a free-form language model and a prompt from
     * resources, using the request code so the activity can tell this result apart.
     */
    private void voiceRecognition(int requestCode, EditText customEditText)
    {
        try {
            Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
            intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
            intent.putExtra(RecognizerIntent.EXTRA_PROMPT, getResources().getString(R.string.voice_recognition_text));
            // The target edit text is recorded in the shared repository before launch; a later tap
            // on another slot overwrites it, so only the most recently tapped field is held.
            DataRepository.getInstance().setCustomEditText(customEditText);

            activity.startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException ignored) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("https://market.android.com/details?id=com.google.android.tts"));
            activity.startActivity(intent);
        }
    }
}
