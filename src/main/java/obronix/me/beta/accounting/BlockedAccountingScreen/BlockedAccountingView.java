/*
 * Fragment that shows a blocked-accounting message and lets the user ask to be contacted.
 * onCreateView builds two paragraphs from string resources, with some parts bold and in the
 * secondary color, and wires a button that opens a confirmation dialog. Confirming calls the
 * presenter's saveAction, and when the presenter reports completion the fragment shows a long
 * toast. setPresenter must run before the dialog is confirmed, because the click handler uses the
 * presenter field directly.
 */
package obronix.me.beta.accounting.BlockedAccountingScreen;

import obronix.me.beta.R;

import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spanned;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.yarolegovich.lovelydialog.LovelyStandardDialog;

public class BlockedAccountingView extends Fragment implements BlockedAccountingContract.View {
    private BlockedAccountingContract.Presenter presenter;


    public BlockedAccountingView() {
    }


    public static BlockedAccountingView newInstance() {
        return new BlockedAccountingView();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // The layout is inflated without attaching it to the container; the fragment machinery
        // adds the returned view.
        View rootView = inflater.inflate(R.layout.blocked_accounting_view, container, false);

        final TextView requestInfo = (TextView) rootView.findViewById(R.id.request_info);
        TextView firstParagraph = (TextView) rootView.findViewById(R.id.first_paragraph);
        TextView secondParagraph = (TextView) rootView.findViewById(R.id.second_paragraph);

        // getResources().getColor(int) resolves the color without a theme, and the same value
        // tints every highlighted piece below.
        int myObronixColor = getResources().getColor(R.color.myOBRONIX_secondary);
        Spannable acc = new SpannableString(getString(R.string.acc_blocked_2));
        // The color span and the bold span each cover the whole inserted string, from 0 to its
        // length.
        acc.setSpan(new ForegroundColorSpan(myObronixColor), 0, acc.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        acc.setSpan(new StyleSpan(Typeface.BOLD), 0, acc.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // TextUtils.concat keeps the spans of Spanned arguments, so only the acc_blocked_2 part
        // shows as styled. The result reads acc_blocked_1, a space, then acc_blocked_2.
        CharSequence cs = TextUtils.concat(getString(R.string.acc_blocked_1), " ", acc);
        firstParagraph.setText(cs);

        Spannable app = new SpannableString(getString(R.string.acc_blocked_4));
        app.setSpan(new ForegroundColorSpan(myObronixColor), 0, app.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        app.setSpan(new StyleSpan(Typeface.BOLD), 0, app.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        Spannable com = new SpannableString(getString(R.string.acc_blocked_6));
        com.setSpan(new ForegroundColorSpan(myObronixColor), 0, com.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        com.setSpan(new StyleSpan(Typeface.BOLD), 0, com.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Alternates plain and styled pieces with single spaces between them in the order 3, 4
        // (styled), 5, 6 (styled), 7.
        CharSequence csSec = TextUtils.concat(getString(R.string.acc_blocked_3), " ", app, " ", getString(R.string.acc_blocked_5), " ", com, " ", getString(R.string.acc_blocked_7));
        secondParagraph.setText(csSec);

        requestInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new LovelyStandardDialog(getActivity(), LovelyStandardDialog.ButtonLayout.VERTICAL)
                        .setTopColorRes(R.color.myOBRONIX_primary)
                        .setButtonsColorRes(R.color.myOBRONIX_primary)
                        .setTitle(R.string.acc_attenzione)
                        .setMessage(R.string.accounting_request_call)
                        .setPositiveButton(R.string.accounting_request_call_me, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Confirming only starts the request; the toast appears later
                                // through onRequestCompleted.
                                presenter.saveAction();
                            }
                        })
                        .setNegativeButton(android.R.string.no, null)
                        .show();
            }
        });

        return rootView;
    }

    @Override
    public void setPresenter(BlockedAccountingContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onRequestCompleted() {
        // Called through the presenter after the request is queued; shows the acc_check_email text
        // for the long duration.
        Toast.makeText(getContext(), getString(R.string.acc_check_email), Toast.LENGTH_LONG).show();
    }
}
