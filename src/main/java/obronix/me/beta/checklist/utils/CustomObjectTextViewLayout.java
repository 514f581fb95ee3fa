/*
 * Shows up to ten pairs of TextViews, one description and one value each, for a map of Field
 * entries, and highlights search words in the values. bind first tags pairs 1 to 10 with the map's
 * keys in iteration order. setData then hides the pairs past the map size and, for each entry,
 * fills the pair whose tag equals its key ignoring case. So bind must run before setData, with the
 * same keys. The search pattern given to setData is kept in a field and read by
 * setTextHighlighted, which marks each space-separated word with a yellow background.
 */
package obronix.me.beta.checklist.utils;

import obronix.me.beta.R;
import obronix.me.beta.checklist.POJOs.models.Field;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.Spanned;
import android.text.SpannableStringBuilder;
import android.text.style.BackgroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CustomObjectTextViewLayout extends RelativeLayout{

    /**
     * Pair n is descN with valueN, and valueN is found by the id titleN. The index n is the
     * position bind assigns, from 1 to 10.
     */
    private TextView desc1,desc2,desc3,desc4,desc5,desc6,desc7,desc8,desc9,desc10, value1, value2, value3, value4, value5,value6, value7, value8, value9, value10;
    /**
     * Kept for the LayoutInflater in init. Each constructor sets it before calling init.
     */
    private Context context;
    /**
     * Search words from the last setData call, separated by single spaces. Null or empty means no
     * highlighting.
     */
    private String pattern;

    /**
     * All four constructors store the context and then call init, so the child views exist
     * whichever constructor the framework or the app code uses.
     */
    public CustomObjectTextViewLayout(Context context){
        super(context);
        this.context = context;
        init();
    }

    public CustomObjectTextViewLayout(Context context, AttributeSet attributes){
        super(context, attributes);
        this.context = context;
        init();
    }

    public CustomObjectTextViewLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        init();
    }

    public CustomObjectTextViewLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.context = context;
        init();
    }

    private void init() {
        // With attachToRoot true, the layout's children are added to this view and inflate returns
        // this view itself, so initView searches this layout's own children.
        View v = LayoutInflater.from(context).inflate(R.layout.text_view_custom_object_layout, this,true);
        initView(v);
    }

    /**
     * Must run before any other method, because every later method dereferences these twenty
     * fields.
     */
    private void initView(View v) {
        desc1= v.findViewById(R.id.desc1);
        desc2= v.findViewById(R.id.desc2);
        desc3= v.findViewById(R.id.desc3);
        desc4= v.findViewById(R.id.desc4);
        desc5= v.findViewById(R.id.desc5);
        desc6= v.findViewById(R.id.desc6);
        desc7= v.findViewById(R.id.desc7);
        desc8= v.findViewById(R.id.desc8);
        desc9= v.findViewById(R.id.desc9);
        desc10= v.findViewById(R.id.desc10);
        value1 = v.findViewById(R.id.title1);
        value2 = v.findViewById(R.id.title2);
        value3 = v.findViewById(R.id.title3);
        value4 = v.findViewById(R.id.title4);
        value5 = v.findViewById(R.id.title5);
        value6 = v.findViewById(R.id.title6);
        value7 = v.findViewById(R.id.title7);
        value8 = v.findViewById(R.id.title8);
        value9 = v.findViewById(R.id.title9);
        value10 = v.findViewById(R.id.title10);

    }

    /**
     * Hides every pair past fields.size(). For example, 3 fields hide pairs 4 to 10. With ten or
     * more fields nothing is hidden. Every pair is first made VISIBLE, so pairs hidden by an earlier
     * call are shown again.
     */
    private void setVisibility(Map<String, Field> fields){
        for(TextView t: new TextView[]{desc1,desc2,desc3,desc4,desc5,desc6,desc7,desc8,desc9,desc10,
                value1,value2,value3,value4,value5,value6,value7,value8,value9,value10}){
            t.setVisibility(VISIBLE);
        }
        // Only the count matters here: pairs 1 to n stay visible whatever their tags. This lines
        // up with the tagged pairs only when bind was given a map of the same size.
        switch(fields.size()){
            case 0:
                desc1.setVisibility(GONE);
                desc2.setVisibility(GONE);
                desc3.setVisibility(GONE);
                desc4.setVisibility(GONE);
                desc5.setVisibility(GONE);
                desc6.setVisibility(GONE);
                desc7.setVisibility(GONE);
                desc8.setVisibility(GONE);
                desc9.setVisibility(GONE);
                desc10.setVisibility(GONE);
                value1.setVisibility(GONE);
                value2.setVisibility(GONE);
                value3.setVisibility(GONE);
                value4.setVisibility(GONE);
                value5.setVisibility(GONE);
                value6.setVisibility(GONE);
                value7.setVisibility(GONE);
                value8.setVisibility(GONE);
                value9.setVisibility(GONE);
                value10.setVisibility(GONE);
                break;
            case 1:
                desc2.setVisibility(GONE);
                desc3.setVisibility(GONE);
                desc4.setVisibility(GONE);
                desc5.setVisibility(GONE);
                desc6.setVisibility(GONE);
                desc7.setVisibility(GONE);
                desc8.setVisibility(GONE);
                desc9.setVisibility(GONE);
                desc10.setVisibility(GONE);
                value2.setVisibility(GONE);
                value3.setVisibility(GONE);
                value4.setVisibility(GONE);
                value5.setVisibility(GONE);
                value6.setVisibility(GONE);
                value7.setVisibility(GONE);
                value8.setVisibility(GONE);
                value9.setVisibility(GONE);
                value10.setVisibility(GONE);
                break;
            case 2:
                desc3.setVisibility(GONE);
                desc4.setVisibility(GONE);
                desc5.setVisibility(GONE);
                desc6.setVisibility(GONE);
                desc7.setVisibility(GONE);
                desc8.setVisibility(GONE);
                desc9.setVisibility(GONE);
                desc10.setVisibility(GONE);
                value3.setVisibility(GONE);
                value4.setVisibility(GONE);
                value5.setVisibility(GONE);
                value6.setVisibility(GONE);
                value7.setVisibility(GONE);
                value8.setVisibility(GONE);
                value9.setVisibility(GONE);
                value10.setVisibility(GONE);
                break;
            case 3:
                desc4.setVisibility(GONE);
                desc5.setVisibility(GONE);
                desc6.setVisibility(GONE);
                desc7.setVisibility(GONE);
                desc8.setVisibility(GONE);
                desc9.setVisibility(GONE);
                desc10.setVisibility(GONE);
                value4.setVisibility(GONE);
                value5.setVisibility(GONE);
                value6.setVisibility(GONE);
                value7.setVisibility(GONE);
                value8.setVisibility(GONE);
                value9.setVisibility(GONE);
                value10.setVisibility(GONE);
                break;
            case 4:
                desc5.setVisibility(GONE);
                desc6.setVisibility(GONE);
                desc7.setVisibility(GONE);
                desc8.setVisibility(GONE);
                desc9.setVisibility(GONE);
                desc10.setVisibility(GONE);
                value5.setVisibility(GONE);
                value6.setVisibility(GONE);
                value7.setVisibility(GONE);
                value8.setVisibility(GONE);
                value9.setVisibility(GONE);
                value10.setVisibility(GONE);
                break;
            case 5:
                desc6.setVisibility(GONE);
                desc7.setVisibility(GONE);
                desc8.setVisibility(GONE);
                desc9.setVisibility(GONE);
                desc10.setVisibility(GONE);
                value6.setVisibility(GONE);
                value7.setVisibility(GONE);
                value8.setVisibility(GONE);
                value9.setVisibility(GONE);
                value10.setVisibility(GONE);
                break;
            case 6:
                desc7.setVisibility(GONE);
                desc8.setVisibility(GONE);
                desc9.setVisibility(GONE);
                desc10.setVisibility(GONE);
                value7.setVisibility(GONE);
                value8.setVisibility(GONE);
                value9.setVisibility(GONE);
                value10.setVisibility(GONE);
                break;
            case 7:
                desc8.setVisibility(GONE);
                desc9.setVisibility(GONE);
                desc10.setVisibility(GONE);
                value8.setVisibility(GONE);
                value9.setVisibility(GONE);
                value10.setVisibility(GONE);
                break;
            case 8:
                desc9.setVisibility(GONE);
                desc10.setVisibility(GONE);
                value9.setVisibility(GONE);
                value10.setVisibility(GONE);
                break;
            case 9:
                desc10.setVisibility(GONE);
                value10.setVisibility(GONE);
                break;

                default:
                    break;

        }
    }
    /**
     * Tags pair n with the n-th key in entrySet order, stored as a String for setData to match.
     * For example, keys "a" and "b" in that order tag pair 1 with "a" and pair 2 with "b". Pairs 3
     * to 10 keep any tag from an earlier call. Entries past the tenth fall to default and get no
     * pair.
     */
    public void bind(Map<String, Field> fields){
        int position=1;
        for(Map.Entry<String, Field> entry: fields.entrySet()){
            switch(position){
                case 1:
                    desc1.setTag(entry.getKey());
                    value1.setTag(entry.getKey());
                    break;
                case 2:
                    desc2.setTag(entry.getKey());
                    value2.setTag(entry.getKey());
                    break;
                case 3:
                    desc3.setTag(entry.getKey());
                    value3.setTag(entry.getKey());
                    break;
                case 4:
                    desc4.setTag(entry.getKey());
                    value4.setTag(entry.getKey());
                    break;
                case 5:
                    desc5.setTag(entry.getKey());
                    value5.setTag(entry.getKey());
                    break;
                case 6:
                    desc6.setTag(entry.getKey());
                    value6.setTag(entry.getKey());
                    break;
                case 7:
                    desc7.setTag(entry.getKey());
                    value7.setTag(entry.getKey());
                    break;
                case 8:
                    desc8.setTag(entry.getKey());
                    value8.setTag(entry.getKey());
                    break;
                case 9:
                    desc9.setTag(entry.getKey());
                    value9.setTag(entry.getKey());
                    break;
                case 10:
                    desc10.setTag(entry.getKey());
                    value10.setTag(entry.getKey());
                    break;

                default:
                    break;
            }
                // Counts every entry, so after ten entries position passes 10 and the remaining
                // entries are skipped.
                position++;
        }
    }
    public void setData(Map<String, Field> fields, String pattern){
        // Stored before any value is filled, because setTextHighlighted reads this field and does
        // not take the pattern as an argument.
        this.pattern = pattern;
        // Visibility comes from the map size and is set before the text, so pairs 1 to n show even
        // if their text is not updated below.
        setVisibility(fields);

        // For each entry, the first pair whose tag equals the key, ignoring case, gets the field's
        // name and highlighted value. An entry whose key matches no tag is not shown. Tags must be
        // Strings or null, and a null tag never matches because equalsIgnoreCase(null) is false.
        for(Map.Entry<String, Field> entry: fields.entrySet()){
            String key=entry.getKey();
            Field field=entry.getValue();
            if(key.equalsIgnoreCase((String) desc1.getTag())){
                desc1.setText(field.getName());
                setTextHighlighted(field.getValue(), value1);

            }else if(key.equalsIgnoreCase((String) desc2.getTag())){
                desc2.setText(field.getName());
                setTextHighlighted(field.getValue(), value2);

            }else if(key.equalsIgnoreCase((String) desc3.getTag())){
                desc3.setText(field.getName());
                setTextHighlighted(field.getValue(), value3);

            }else if(key.equalsIgnoreCase((String) desc4.getTag())){
                desc4.setText(field.getName());
                setTextHighlighted(field.getValue(), value4);

            }else if(key.equalsIgnoreCase((String) desc5.getTag())){
                desc5.setText(field.getName());
                setTextHighlighted(field.getValue(), value5);
            }
            else if(key.equalsIgnoreCase((String) desc6.getTag())){
                desc6.setText(field.getName());
                setTextHighlighted(field.getValue(), value6);

            }
            else if(key.equalsIgnoreCase((String) desc7.getTag())){
                desc7.setText(field.getName());
                setTextHighlighted(field.getValue(), value7);

            }
            else if(key.equalsIgnoreCase((String) desc8.getTag())){
                desc8.setText(field.getName());
                setTextHighlighted(field.getValue(), value8);

            }
            else if(key.equalsIgnoreCase((String) desc9.getTag())){
                desc9.setText(field.getName());
                setTextHighlighted(field.getValue(), value9);

            }
            else if(key.equalsIgnoreCase((String) desc10.getTag())){
                desc10.setText(field.getName());
                setTextHighlighted(field.getValue(), value10);
            }
        }
    }
    /**
     * Puts text into textview and adds a yellow background span over every case-insensitive
     * occurrence of each word in the pattern field. Matching runs on the original string, so match
     * offsets line up with the builder made from it.
     */
    public void setTextHighlighted(String text, TextView textview){
        // Null or empty text clears the view and returns, so no earlier text stays shown.
        if(text == null || text.length()<=0 ) { textview.setText(""); return; }
        Spannable WordtoSpan = new SpannableStringBuilder(text);
        // With no pattern, the plain text is set and the builder goes unused.
        if(pattern == null || pattern.length() <=0 || pattern.equalsIgnoreCase("")){
            textview.setText(text);
            return;
        }
        // Splits on single spaces only. For text "Foobar" and pattern "oo bar", "oo" spans 1 to 3
        // and "bar" spans 3 to 6. Matches may fall inside words, and spans of different words may
        // touch or overlap.
        String[] target = pattern.split(" ");
        for(String patt_curr: target){
            // search words are matched literally, ignoring case
            Pattern pattern = Pattern.compile(Pattern.quote(patt_curr), Pattern.CASE_INSENSITIVE);
            // The local Pattern declared above shadows the String field, so inside this loop
            // pattern means the compiled regex. The split before the loop read the field.
            Matcher matcher = pattern.matcher(text);

            // Each find continues after the previous match, so repeated occurrences each get a
            // span. For example, "oo" in "foo oo" spans 1 to 3 and 4 to 6.
            while (matcher.find()) {
                WordtoSpan.setSpan(new BackgroundColorSpan(Color.YELLOW), matcher.start(), matcher.end(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            }
        }
        textview.setText(WordtoSpan);
    }
}
