// Stand-in for CountryCodePicker (com.rilixtech.widget.countrycodepicker), which no registry here serves:
// shows the selected country with its calling code (from libphonenumber); a tap lists every country to pick.
package com.rilixtech.widget.countrycodepicker;

import android.app.AlertDialog;
import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.google.i18n.phonenumbers.PhoneNumberUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class CountryCodePicker extends AppCompatTextView {

    private String nameCode;

    public CountryCodePicker(Context context) {
        this(context, null);
    }

    public CountryCodePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        int pad = Math.round(8 * getResources().getDisplayMetrics().density);
        setPadding(pad, pad, pad, pad);
        String country = Locale.getDefault().getCountry();
        setCountryForNameCode(country.isEmpty() ? "US" : country);
        setOnClickListener(v -> showPicker());
    }

    private static int callingCode(String nameCode) {
        return PhoneNumberUtil.getInstance().getCountryCodeForRegion(nameCode);
    }

    /** Selects the country of the ISO 3166 code ("IT", "de"); an unknown code leaves the selection. */
    public void setCountryForNameCode(String nameCode) {
        if (nameCode == null) return;
        String code = nameCode.toUpperCase(Locale.ROOT);
        if (callingCode(code) == 0) return;
        this.nameCode = code;
        setText(new Locale("", code).getDisplayCountry() + " (+" + callingCode(code) + ")");
    }

    /** The calling code of the selected country, without "+" ("39"). */
    public String getSelectedCountryCode() {
        return String.valueOf(callingCode(nameCode));
    }

    private void showPicker() {
        final List<String> codes = new ArrayList<>(PhoneNumberUtil.getInstance().getSupportedRegions());
        Collections.sort(codes, (a, b) -> new Locale("", a).getDisplayCountry().compareTo(new Locale("", b).getDisplayCountry()));
        String[] labels = new String[codes.size()];
        for (int i = 0; i < labels.length; i++) {
            labels[i] = new Locale("", codes.get(i)).getDisplayCountry() + " (+" + callingCode(codes.get(i)) + ")";
        }
        new AlertDialog.Builder(getContext())
                .setItems(labels, (d, which) -> setCountryForNameCode(codes.get(which)))
                .show();
    }
}
