/*
 * Looks up an Attribute in a list by ID or by label, comparing case-insensitively; a null list or
 * no match gives null.
 */
package obronix.me.beta.employees_module.utils;

import obronix.me.beta.attendences.model.Attribute;

import java.util.ArrayList;

public class UtilsEmployee {

    public static Attribute getAttributeByID(ArrayList<Attribute> attributesList, String attributeID)
    {
        if(attributesList == null) return null;

        Attribute attributeReturned = null;
        // The loop does not stop at a hit, so with duplicates the last matching attribute is
        // returned; getAttributeByLabel behaves the same way.
        for(Attribute att : attributesList)
        {
            if(att.getId().equalsIgnoreCase(attributeID))
            {
                attributeReturned = att;
            }
        }
        return attributeReturned;
    }

    public static Attribute getAttributeByLabel(ArrayList<Attribute> attributesList, String attributeLabel)
    {
        if(attributesList == null) return null;

        Attribute attributeReturned = null;
        for(Attribute att : attributesList)
        {
            if(att.getLabel().equalsIgnoreCase(attributeLabel))
            {
                attributeReturned = att;
            }
        }
        return attributeReturned;
    }
}
