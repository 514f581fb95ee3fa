/*
 * Static helpers that build parts of a report PDF: a logo-and-title header, and tables of notes,
 * images and signatures from RawObject lists. separateRowObject splits a list into note-only,
 * image-only and note-with-image groups. addOnlyImages and addSignatures first order images by
 * height through sortByHeight. Each image goes through decodeFromUrl, a blocking network read, so
 * these calls belong off the Android UI thread. Each add method builds its table through
 * PDFCreatorHelper and appends it to a Document that must already be open.
 */
package obronix.me.beta.reports.pdf;

import obronix.me.beta.R;
import obronix.me.beta.data.source.model.LetterheadInfo;
import obronix.me.beta.reports.pdf.model.RawObject;
import obronix.me.beta.reports.pdf.model.SeparateObject;
import obronix.me.beta.utils.Costants;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;

import com.itextpdf.text.BaseColor;
import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Element;
import com.itextpdf.text.Font;
import com.itextpdf.text.Image;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.Phrase;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.BaseFont;
import com.itextpdf.text.pdf.PdfPCell;
import com.itextpdf.text.pdf.PdfPTable;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

public class PDFCreatorUtil {

    /**
     * Two-column header: the logo on the left and moduleName on the right in 19-point bold in the
     * main colour; the column widths come from a shared constant.
     */
    public static void getHeader(Activity mActivity, Document document, LetterheadInfo mLetterheadInfo, String moduleName, BaseFont mBaseFont, BaseColor myColor) throws DocumentException, IOException {
        Font mainTitleFont = new Font(mBaseFont, 19F, Font.BOLD, myColor);
        PdfPCell mainTitleCell = new PdfPCell(new Phrase(moduleName, mainTitleFont));
        PdfPTable headerTable = new PdfPTable(2);
        headerTable.setWidths(Costants.PDF_MAIN_HEADER_DIM);
        mainTitleCell.setHorizontalAlignment(Element.ALIGN_RIGHT);
        mainTitleCell.setVerticalAlignment(Element.ALIGN_TOP);
        mainTitleCell.setBorder(PdfPCell.NO_BORDER);
        Bitmap mBitmapLogo;
        // Logo cell height in points for the bundled logo; it is raised to 60 only when a
        // letterhead logo downloads and decodes.
        float imgHeight = 35;
        // Uses the bundled logo when there is no letterhead or its path is null or empty. The
        // catch below does the same for a malformed URL, a failed download or data that does not
        // decode.
        if (mLetterheadInfo == null || mLetterheadInfo.getImageCloudPath() == null || mLetterheadInfo.getImageCloudPath().equalsIgnoreCase("")) {
            mBitmapLogo = ((BitmapDrawable) mActivity.getResources().getDrawable(R.drawable.my_obronix_logo)).getBitmap();
        } else {
            URL url;
            try {
                url = new URL(mLetterheadInfo.getImageCloudPath());
                mBitmapLogo = decodeFromUrl(url);
                if (mBitmapLogo == null) {
                    throw new IOException("Logo could not be decoded");
                }
                // the letterhead logo gets more room than the default one
                imgHeight = 60;
            } catch (Exception e) {
                mBitmapLogo = ((BitmapDrawable) mActivity.getResources().getDrawable(R.drawable.my_obronix_logo)).getBitmap();
            }
        }
        ByteArrayOutputStream stream1 = new ByteArrayOutputStream();
        // Re-encodes the bitmap as PNG bytes for iText; PNG is lossless, so the quality value 100
        // has no effect.
        mBitmapLogo.compress(Bitmap.CompressFormat.PNG, 100, stream1);
        Image myLogo = Image.getInstance(stream1.toByteArray());
        // The true flag scales the image to fit the cell, whose height is fixed to imgHeight.
        PdfPCell myLogoCell = new PdfPCell(myLogo, true);
        myLogoCell.setBorder(PdfPCell.NO_BORDER);
        myLogoCell.setVerticalAlignment(Element.ALIGN_BOTTOM);
        myLogoCell.setFixedHeight(imgHeight);
        headerTable.addCell(myLogoCell);
        headerTable.addCell(mainTitleCell);
        document.add(headerTable);
    }


    /**
     * Groups each object by which of its note and URL are empty: only a URL goes to signList, only
     * a note to writingList, and both to allList. One with neither is dropped; for example, an
     * empty note with a URL lands in signList. getNote and getUrl must not return null here.
     */
    public static SeparateObject separateRowObject(ArrayList<RawObject> ro) {
        ArrayList<RawObject> writingList = new ArrayList<>();
        ArrayList<RawObject> signList = new ArrayList<>();
        ArrayList<RawObject> allList = new ArrayList<>();
        for (RawObject mObject : ro) {
            if (mObject.getNote().equalsIgnoreCase("") && !mObject.getUrl().equalsIgnoreCase("")) {
                signList.add(mObject);
            } else if (!mObject.getNote().equalsIgnoreCase("") && mObject.getUrl().equalsIgnoreCase("")) {
                writingList.add(mObject);
            } else if (!mObject.getUrl().equalsIgnoreCase("") && !mObject.getNote().equalsIgnoreCase("")) {
                allList.add(mObject);
            }
        }
        return new SeparateObject(writingList, signList, allList);
    }


    /**
     * Lays out images three per row, tallest first. Each image is downloaded once for the sort, and
     * one that fails to download sorts last.
     */
    public static void addOnlyImages(Document mDocument, ArrayList<RawObject> mImages, String mLabel, String tableTitle, BaseColor myColor, LetterheadInfo mLetterHead, boolean showCreator, Font contentwhiteFont, Font titleFont, Font contentinFont) throws DocumentException {
        // Each image is downloaded again here after the sort. Any failure, including a null
        // bitmap, skips that image: no cell is added and it is not counted.
        sortByHeight(mImages);
        float[] arrayWidth = new float[]{3f, 3f, 3f};
        PdfPTable mAreaTable = PDFCreatorHelper.createThreeColumsTable(arrayWidth, mLabel, titleFont);
        // The header row puts tableTitle in the middle column and leaves both side columns blank.
        PDFCreatorHelper.createHeaderThreeColumsTable(mAreaTable, myColor, mLetterHead, "", tableTitle, "", contentwhiteFont);
        PdfPCell emptyCell = new PdfPCell();
        emptyCell.setBorder(Rectangle.NO_BORDER);
        int added = 0;
        for (RawObject mObject : mImages) {
            try {
                Bitmap bitmap = decodeFromUrl(new URL(mObject.getUrl()));
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
                Image myLogo = Image.getInstance(stream.toByteArray());
                Paragraph myParagraph;
                PdfPCell mCellToADD = new PdfPCell();
                mCellToADD.setBorder(Rectangle.NO_BORDER);
                mCellToADD.addElement(myLogo);
                String details = "";
                if (showCreator) {
                    // With a creator name the text is the name, a newline, then the timestamp;
                    // with a null name it is the timestamp alone.
                    details = (mObject.getCreatorName() != null ? mObject.getCreatorName() + "\n" : details) + mObject.getTimestamp();
                    myParagraph = new Paragraph(details, contentinFont);
                } else {
                    myParagraph = new Paragraph(details, contentinFont);
                }
                myParagraph.setAlignment(Paragraph.ALIGN_CENTER);
                mCellToADD.addElement(myParagraph);
                mAreaTable.addCell(mCellToADD);
                added++;
            } catch (Exception ignore) {
            }
        }
        // pad the last row with empty cells
        int fill = added % 3;
        // added counts only cells actually placed, so padding completes the last row of three. For
        // 7 images, 7 % 3 = 1 and 3 - 1 = 2 empty cells are added; for 6, size is 3 and the check
        // below adds none.
        int size = 3 - fill;
        if (size != 3) {
            for (int index = 0;
                 index < size;
                 index++) {
                mAreaTable.addCell(emptyCell);
            }
        }
        mAreaTable.setComplete(true);
        mDocument.add(mAreaTable);
    }


    /**
     * One full-width column with one row per note in list order; k and mSize go to the cell helper
     * as the row index and the row count.
     */
    public static void addOnlyNotes(Document mDocument, ArrayList<RawObject> mWritings, String mLabel, String tableTitle, BaseColor myColor, LetterheadInfo mLetterHead, boolean showCreator, Font contentwhiteFont, Font titleFont, Font contentinFont, Font contentlittleFont) throws DocumentException {
        float[] arrayWidth = new float[]{5f};
        PdfPTable mAreaTable = PDFCreatorHelper.createOneColumnsTable(arrayWidth, mLabel, titleFont);
        PDFCreatorHelper.createHeaderOneColumsTable(mAreaTable, myColor, mLetterHead, tableTitle, contentwhiteFont);
        int k = 0;
        int mSize = mWritings.size();
        for (RawObject d : mWritings) {
            if (showCreator) {
                // The creator block (a leading newline, the name, then the timestamp) appears only
                // when the name is non-null, so a note without a creator shows no timestamp even
                // with showCreator.
                String creatorName = d.getCreatorName() != null ? "\n" + d.getCreatorName() + "\n" + d.getTimestamp() : "";
                PdfPCell c1 = PDFCreatorHelper.createOnlyStringContentCell(d.getNote(), creatorName, k, mSize, contentinFont, contentlittleFont);
                mAreaTable.addCell(c1);
            } else {
                PdfPCell c1 = PDFCreatorHelper.createOnlyStringContentCell(d.getNote(), "", k, mSize, contentinFont, contentlittleFont);
                mAreaTable.addCell(c1);
            }
            k++;
        }
        // Closes with a separator in the main colour and asks iText to keep the table on one page
        // where it fits.
        mAreaTable.addCell(PDFCreatorHelper.endTableSeparator(myColor));
        mAreaTable.setComplete(true);
        mAreaTable.setKeepTogether(true);
        mDocument.add(mAreaTable);
    }

    /**
     * Like addOnlyImages, but each cell adds the note as a centred name line under the image. With
     * showCreator it also shows the creator and timestamp in the small font.
     */
    public static void addSignatures(Document mDocument, ArrayList<RawObject> mSignList, String mLabel, String tableTitle, BaseColor myColor, LetterheadInfo mLetterHead, boolean showCreator, Font contentwhiteFont, Font titleFont, Font contentinFont, Font contentlittleFont) throws DocumentException {
        // An empty URL cannot form a URL, so sortByHeight gives it height 0 and it sorts after
        // every signature whose image loaded.
        sortByHeight(mSignList);
        float[] arrayWidth = new float[]{3f, 3f, 3f};
        PdfPTable mAreaTable = PDFCreatorHelper.createThreeColumsTable(arrayWidth, mLabel, titleFont);
        PDFCreatorHelper.createHeaderThreeColumsTable(mAreaTable, myColor, mLetterHead, "", tableTitle, "", contentwhiteFont);
        PdfPCell emptyCell = new PdfPCell();
        emptyCell.setBorder(Rectangle.NO_BORDER);
        int added = 0;
        for (RawObject mObject : mSignList) {
            try {
                PdfPCell mCellToADD = new PdfPCell();
                mCellToADD.setBorder(Rectangle.NO_BORDER);
                // Only a non-empty URL is downloaded; without one, a centred dashed line takes the
                // image's place so the name still has space above it.
                if(!mObject.getUrl().equalsIgnoreCase("")) {
                    Bitmap bitmap = decodeFromUrl(new URL(mObject.getUrl()));
                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
                    Image myLogo = Image.getInstance(stream.toByteArray());
                    mCellToADD.addElement(myLogo);
                }else{
                    Paragraph emptyLine = new Paragraph("\n\n---\n\n", contentinFont);
                    emptyLine.setAlignment(Paragraph.ALIGN_CENTER);
                    mCellToADD.addElement(emptyLine);
                }
                Paragraph signName = new Paragraph(mObject.getNote(), contentinFont);
                signName.setAlignment(Paragraph.ALIGN_CENTER);
                mCellToADD.addElement(signName);
                if (showCreator) {
                    Paragraph details = new Paragraph("\n" + (mObject.getCreatorName() != null ? mObject.getCreatorName() + "\n" : "") + mObject.getTimestamp(), contentlittleFont);
                    details.setAlignment(Paragraph.ALIGN_CENTER);
                    mCellToADD.addElement(details);
                }
                mAreaTable.addCell(mCellToADD);
                added++;
            } catch (Exception ignore) {
            }
        }
        // pad the last row with empty cells
        int fill = added % 3;
        // Same padding rule as addOnlyImages: 4 signatures give 4 % 3 = 1, so two empty cells
        // finish the row.
        int size = 3 - fill;
        if (size != 3) {
            for (int index = 0; index < size; index++) {
                mAreaTable.addCell(emptyCell);
            }
        }
        mAreaTable.setComplete(true);
        mAreaTable.setKeepTogether(true);
        mDocument.add(mAreaTable);
    }

    /**
     * Sorts tallest image first. Each height is read once before sorting, so the order stays
     * consistent; an image that fails to download or decode counts as height 0.
     */
    private static void sortByHeight(ArrayList<RawObject> list) {
        // Heights are read once into a map so the comparator makes no downloads during the sort;
        // the objects themselves are the map keys.
        final HashMap<RawObject, Float> heights = new HashMap<>();
        for (RawObject mObject : list) {
            float height = 0;
            try {
                height = decodeFromUrl(new URL(mObject.getUrl())).getHeight();
            } catch (Exception ignore) {
            }
            heights.put(mObject, height);
        }
        Collections.sort(list, new Comparator<RawObject>() {
            public int compare(RawObject leftObj, RawObject rightObj) {
                // The arguments are reversed to give descending order, so heights 120, 0 and 300
                // sort to 300, 120, 0. Collections.sort is stable, so equal heights keep their
                // input order.
                return Float.compare(heights.get(rightObj), heights.get(leftObj));
            }
        });
    }

    /**
     * Downloads and decodes one image, closing its stream; null where the data is no image.
     */
    public static Bitmap decodeFromUrl(URL url) throws IOException {
        // Opens the connection and reads the whole response on the calling thread.
        InputStream in = url.openConnection().getInputStream();
        try {
            return BitmapFactory.decodeStream(in);
        } finally {
            // Closed in finally, so the stream is released even when decoding throws.
            in.close();
        }
    }
}
