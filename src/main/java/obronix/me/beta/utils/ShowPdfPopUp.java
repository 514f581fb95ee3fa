/*
 * Builds and shows a dialog that previews a document's PDF and offers actions on it. When the
 * document has a cloud URL, RetrivePDFfromUrl loads it into the dialog's PDFView and is given the
 * progress bar. The buttons close the dialog, switch the host activity to the documents screen,
 * start the ShareOut flow, or open ContactActivity with the document. The documents button only
 * works when the activity passed in is a MainActivity.
 */
package obronix.me.beta.utils;

import obronix.me.beta.R;
import obronix.me.beta.contacts.ContactActivity;
import obronix.me.beta.data.source.DataRepository;
import obronix.me.beta.documents.showDocuments.model.Document;
import obronix.me.beta.mainActivity.MainActivity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.github.barteksc.pdfviewer.PDFView;

public class ShowPdfPopUp {
    public static void show(AlertDialog.Builder dialogBuilder, LayoutInflater inflater, final Document doc, final Activity activity, final Context context) {
        View dialogView = inflater.inflate(R.layout.pdf_generated_popup, null);
        dialogBuilder.setView(dialogView);

        // The dialog is created before any listener is set so that every listener can capture it
        // and dismiss it.
        final AlertDialog alertDialog = dialogBuilder.create();

        PDFView pdfView = dialogView.findViewById(R.id.pdfView);
        ProgressBar pdfLoading = dialogView.findViewById(R.id.progressBar);
        TextView titlePdf = dialogView.findViewById(R.id.documents_title);
        titlePdf.setText(doc.getName());

        // A null or empty URL skips the preview entirely, and the dialog still opens with only the
        // title filled in.
        if (doc.getUrlCloud() != null && !doc.getUrlCloud().equalsIgnoreCase("")) {
            // Any exception thrown while starting the load is logged, and the dialog is still
            // built and shown.
            try {
                new RetrivePDFfromUrl(activity, pdfView, pdfLoading).execute(doc.getUrlCloud());
            } catch (Exception e) {
                Log.i("WWQDEFWEF", "" + e.getMessage());
                e.printStackTrace();
            }
        }

        RelativeLayout backButton = dialogView.findViewById(R.id.relative_back_button);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });

        TextView documentsButton = dialogView.findViewById(R.id.to_documents);
        documentsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity) activity).go2Documents();
                alertDialog.dismiss();
            }
        });

        RelativeLayout sharePdf = dialogView.findViewById(R.id.share_out);
        sharePdf.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShareOut.sharePdf(DataRepository.getInstance(), doc, activity, context);
                // Dismissing right after starting the share does not cancel it, because the share
                // flow holds its own references to the document and activity.
                alertDialog.dismiss();
            }
        });

        RelativeLayout contactList = dialogView.findViewById(R.id.contact_list);
        contactList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, ContactActivity.class);
                // putExtra accepts the document only because Document is Serializable or
                // Parcelable; the dialog stays open behind ContactActivity.
                intent.putExtra("myDocument", doc);
                activity.startActivity(intent);
            }
        });

        // The transparent window background lets the layout's own shape show instead of the
        // default dialog frame.
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        alertDialog.show();
    }
}
