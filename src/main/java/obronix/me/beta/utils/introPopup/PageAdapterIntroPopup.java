/*
 * Supplies the pages of the intro dialog and connects their buttons to an OnCTAListener. The
 * constructor builds frame, a list that maps each pager position to a page kind. instantiateItem
 * inflates the layout for the kind at a position, fills in its texts and makes each button report
 * an action number. getCount limits how many positions the pager shows. Kinds 0 and 1 fill the
 * first two positions in random order, and Italian adds kind 2 as the third page. Kind 3 is also
 * appended, but it lies past the last counted position in both languages.
 */
package obronix.me.beta.utils.introPopup;

import obronix.me.beta.R;
import obronix.me.beta.utils.SendinBlueUtils;
import obronix.me.beta.utils.Util;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.Random;

public final class PageAdapterIntroPopup extends PagerAdapter {

    private Context mContext;
    /**
     * Holds the layout of the page instantiated most recently; only the contact case inflates from
     * it.
     */
    private int resId = 0;
    private OnCTAListener onCTAListener;
    /**
     * Maps pager position to page kind: 0 is the licence page, 1 the dashboard page and 2 the
     * contact page.
     */
    private ArrayList<Integer> frame = new ArrayList<>();

    public PageAdapterIntroPopup(Context context, OnCTAListener onCTAListener) {
        mContext = context;
        this.onCTAListener = onCTAListener;
        frame = setFrame();
    }

    /**
     * setFrame also assigns the field itself, and the constructor stores the returned list again,
     * so both refer to the same list.
     */
    private ArrayList<Integer> setFrame() {
        frame = new ArrayList<>();
        // Draws kind 0 or 1 for each of the first two slots and redraws until the value is not
        // already in the list. The second slot therefore always gets the kind the first slot did
        // not; for example, a first draw of 1 gives [1, 0].
        for (int i = 0; i < 2; i++) {
            Random r = new Random();
            Integer number = r.nextInt(2);
            while (frame.contains(number)) {
                number = r.nextInt(2);
            }
            frame.add(number);
        }

        // getLocalLanguage must not return null, because equalsIgnoreCase is called on it. Italian
        // gives [x, y, 2, 3], and any other language gives [x, y, 3].
        if (Util.getLocalLanguage().equalsIgnoreCase("it")) {
            frame.add(2);
            frame.add(3);
        } else {
            frame.add(3);
        }
        return frame;
    }

    @Override
    public Object instantiateItem(ViewGroup collection, int position) {
        ViewGroup modelView = null;
        LayoutInflater inflater = LayoutInflater.from(mContext);

        TextView subtitle;
        TextView subtitle3;
        TextView subtitle4;
        RelativeLayout generate_button;

        // A kind with no case, such as 3, returns null without adding a view; getCount keeps
        // positions below that entry.
        switch (frame.get(position)) {
            case 0: //first screen pro licence popup
                resId = R.layout.license_layout;
                modelView = (ViewGroup) inflater.inflate(R.layout.license_layout, collection, false);
                collection.addView(modelView);
                subtitle = modelView.findViewById(R.id.subtitle);
                subtitle3 = modelView.findViewById(R.id.subtitle3);
                generate_button = modelView.findViewById(R.id.generate_relative);
                subtitle4 = modelView.findViewById(R.id.subtitle4);
                // OR-ing in the underline flag keeps the text view's other paint flags.
                subtitle4.setPaintFlags(subtitle4.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

                generate_button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The main button sends 1, which IntroPopup handles by dismissing the
                        // dialog.
                        onCTAListener.onCTAClicked(1);
                    }
                });

                subtitle4.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onCTAListener.onCTAClicked(2);
                    }
                });

                subtitle.setText(mContext.getText(R.string.intro_popup_lic_1));
                subtitle3.setText(mContext.getText(R.string.intro_popup_lic_2));
                break;
            case 1: // dashboard popup request
                resId = R.layout.dashboard_layout;
                modelView = (ViewGroup) inflater.inflate(R.layout.dashboard_layout, collection, false);
                collection.addView(modelView);
                subtitle = modelView.findViewById(R.id.subtitle);
                subtitle3 = modelView.findViewById(R.id.subtitle3);
                generate_button = modelView.findViewById(R.id.generate_relative);
                subtitle4 = modelView.findViewById(R.id.subtitle4);
                subtitle4.setPaintFlags(subtitle4.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

                generate_button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onCTAListener.onCTAClicked(1);
                    }
                });

                subtitle4.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onCTAListener.onCTAClicked(5);
                    }
                });

                subtitle.setText(mContext.getText(R.string.intro_popup_dash_1));
                subtitle3.setText(mContext.getText(R.string.intro_popup_dash_2));
                break;
            case 2: // contact us popup request
                resId = R.layout.contact_layout;
                // The tag is written each time this page is instantiated. ViewPager can recreate
                // the page when the user swipes away and back, so the tag can be written more than
                // once.
                SendinBlueUtils.writeTagToSB("PopupAppDashboard");
                modelView = (ViewGroup) inflater.inflate(resId, collection, false);
                collection.addView(modelView);
                subtitle = modelView.findViewById(R.id.subtitle);
                subtitle3 = modelView.findViewById(R.id.subtitle3);
                generate_button = modelView.findViewById(R.id.generate_relative);
                subtitle4 = modelView.findViewById(R.id.subtitle4);
                subtitle4.setPaintFlags(subtitle4.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

                generate_button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // On this page the main button sends 4 to open the dialer, and the
                        // underlined link sends 3 to open the contact message link.
                        onCTAListener.onCTAClicked(4);
                    }
                });

                subtitle4.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onCTAListener.onCTAClicked(3);
                    }
                });

                subtitle.setText(mContext.getText(R.string.intro_popup_ch_1));
                subtitle3.setText(mContext.getText(R.string.intro_popup_ch_2));
                break;

        }
        return modelView;
    }

    /**
     * The pager shows the first three frame entries in Italian, and the two pages that have a
     * layout (0 and 1) otherwise.
     */
    @Override
    public int getCount() {
        // For example, Italian [1, 0, 2, 3] gives 3 pages, and any other language, such as [0, 1,
        // 3], gives 2.
        if (frame.contains(2)) {
            return 3;
        } else {
            return 2;
        }
    }

    @Override
    public void destroyItem(View collection, int position, Object o) {
        // PagerAdapter's ViewGroup overload forwards to this one. The container is cast to
        // ViewPager, so this adapter only works inside a ViewPager.
        ViewPager vp = (ViewPager) collection;
        View view = (View) o;
        vp.removeView(view);
    }

    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {
        return arg0 == arg1;
    }

}
