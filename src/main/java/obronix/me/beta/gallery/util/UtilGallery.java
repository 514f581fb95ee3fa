/*
 * Sorts day groups of gallery photos in place by their dd/MM/yyyy date, newest day first.
 */
package obronix.me.beta.gallery.util;

import obronix.me.beta.gallery.model.ItemGallery;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

public class UtilGallery {

    public static void sortItemGallery(ArrayList<ItemGallery> photos ){
        Collections.sort(photos,new Comparator<ItemGallery>() {
            @Override
            public int compare(ItemGallery o1, ItemGallery o2) {
                // A new formatter is made for each comparison, so no SimpleDateFormat instance is
                // shared between calls or threads.
                SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy");
                int compare = 0;
                try {
                    Date o1d = format.parse(o1.getDate());
                    Date o2d = format.parse(o2.getDate());
                    // Comparing o2 to o1 reverses the natural order, so a group dated the 5th of a
                    // month sorts before one dated the 3rd of the same month.
                    compare = o2d.compareTo(o1d);
                } catch (ParseException e) {
                    // An unparsable date leaves compare at 0, so that pair counts as equal.
                    // Collections.sort is stable, so the pair keeps its existing order.
                    e.printStackTrace();
                }
                return compare;
            }
        });
    }


}
