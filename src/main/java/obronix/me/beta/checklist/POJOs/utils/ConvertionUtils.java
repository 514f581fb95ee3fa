/*
 * Normalizes a checklist loaded from keyed maps. Each section, field, question, custom object and
 * url attachment gets its own map key copied into its id. Sections of type simpleText are dropped
 * unless the checklist is a journal, and the template and instance names are set.
 * convert2Checklist drives the walk and hands each kept section to convert2SectionStandard, which
 * runs the field, question and custom object passes in that order. checkForTemplateIntegrity is a
 * separate check that a checklist has sections and that every section outside the exempt types
 * carries a question map.
 */
package obronix.me.beta.checklist.POJOs.utils;

import obronix.me.beta.checklist.POJOs.models.Checklist;
import obronix.me.beta.checklist.POJOs.models.ChecklistAttachment;
import obronix.me.beta.checklist.POJOs.models.CustomObject;
import obronix.me.beta.checklist.POJOs.models.Field;
import obronix.me.beta.checklist.POJOs.models.Question;
import obronix.me.beta.checklist.POJOs.models.Section;

import java.util.Map;
import java.util.TreeMap;

public class ConvertionUtils {

    /**
     * Changes and returns the same checklist object. For a section keyed "s1" of type "SIMPLETEXT"
     * with isJournal false, the key becomes its id and the entry is removed from sectionsMap().
     * With isJournal true, the same section is converted and put back under "s1".
     */
    public static Checklist convert2Checklist(Checklist checklist, String templateName, String instanceName, boolean isJournal) {


        /*
        Check sections and save ids to store data correctly
         */
        for (Map.Entry<String, Section> entry : checklist.getChecklistSections().entrySet()) {
            Section section = entry.getValue();
            section.setId(entry.getKey());

            // The simpleText test only runs when a type is set, and the match ignores case.
            if(section.getType() != null)
            if(section.getType().equalsIgnoreCase("simpleText")){
                if(!isJournal){
                    checklist.sectionsMap().remove(section.getId());
                    continue;
                }
            }
            //Convert section to standard structure
            section = convert2SectionStandard(section);

            // The converted section is stored back under its id, which equals its original key.
            checklist.sectionsMap().put(section.getId(),section);

        }


        checklist.setTemplateName(templateName);
        checklist.setInstanceName(instanceName);

        return checklist;
    }

    /*
    Convert Section to Standard data structure
     */
    private static Section convert2SectionStandard(Section section) {

        if(section.getPrintParams() != null) section.setPrintParams(section.getPrintParams());

        if(section.getPrintAlignmentParams() != null) section.setPrintAlignmentParams(section.getPrintAlignmentParams());

        /*
        Check fields and save ids to store data correctly
         */
        getFields(section);

        /*
        Check questions and save ids to store data correctly
         */
        getQuestions(section);

        /*
        Check custom objects and save  ids to store data correctly
         */
        getCustomObjects(section);



        return section;
    }

    /**
     * Stamps each custom object with its key and each of its url attachments with the attachment's
     * key, then writes both back under the same keys. A null or empty url map is skipped.
     */
    private static void getCustomObjects(Section section) {
        if (section.getCustomObjects() != null) {

            for (Map.Entry<String, CustomObject> entry1 : section.getCustomObjects().entrySet()) {

                CustomObject customObject = entry1.getValue();

                customObject.setId(entry1.getKey());

                if (customObject.getUrls() != null && customObject.getUrls().size() > 0) {
                    for (Map.Entry<String, ChecklistAttachment> entry2 : customObject.getUrls().entrySet()) {

                        ChecklistAttachment attachment = entry2.getValue();

                        attachment.setId(entry2.getKey());

                        customObject.getUrls().put(entry2.getKey(),attachment);

                    }
                }

                section.getCustomObjects().put(entry1.getKey(),customObject);

            }

        }
    }

    /**
     * Sets each field's id to its map key. A null field map leaves the section unchanged.
     */
    private static void getFields(Section section) {
        if (section.getFields() != null) {


            for (Map.Entry<String, Field> entry1 : section.getFields().entrySet()) {


                Field field = entry1.getValue();

                field.setId(entry1.getKey());

                section.getFields().put(entry1.getKey(),field);
            }
        }
    }

    /**
     * Works like getCustomObjects, but for questions. Each question takes its key as id, and its
     * url attachments take theirs when the url map is non-empty.
     */
    private static void getQuestions(Section section) {
        if (section.getChecklistQuestions() != null) {

            for (Map.Entry<String, Question> entry1 : section.getChecklistQuestions().entrySet()) {


                Question question = entry1.getValue();

                question.setId(entry1.getKey());

                if(question.getUrls() != null)
                if(question.getUrls().size()>0){

                    for (Map.Entry<String, ChecklistAttachment> entry2 : question.getUrls().entrySet()) {

                        ChecklistAttachment attachment = entry2.getValue();

                        attachment.setId(entry2.getKey());

                        question.getUrls().put(entry2.getKey(),attachment);

                    }


                }

                section.getChecklistQuestions().put(entry1.getKey(),question);

            }

        }
    }

    /**
     * Returns false for a null checklist, for a null or empty section map, or when any section
     * outside the exempt types has a null question map. A section with an empty question map still
     * passes. Example: sections {a: header, b: any other type with null questions} return false at
     * b.
     */
    public static boolean checkForTemplateIntegrity(Checklist checklist){

        if(checklist == null || checklist.sectionsMap() == null) return false;

        TreeMap<String,Section> sections = new TreeMap<>( checklist.sectionsMap());
        if(sections.size()==0) return false;
        for (Map.Entry<String,Section> entry : sections.entrySet()){
            if(entry == null || sections.size() == 0) return false;
            Section section = entry.getValue();
            // These four types, matched ignoring case, need no questions and are skipped. A
            // section with a null type falls through to the question check.
            if(section.getType() != null && section.getType().equalsIgnoreCase("custom")) continue;
            if(section.getType() != null && section.getType().equalsIgnoreCase("header")) continue;
            if(section.getType() != null && section.getType().equalsIgnoreCase("simpleText")) continue;
            if(section.getType() != null && section.getType().equalsIgnoreCase("signs")) continue;
            if(section != null && section.getChecklistQuestions() != null){
                TreeMap<String,Question> questions = new TreeMap<>( section.getChecklistQuestions());
                for (Map.Entry<String,Question> entry1 : questions.entrySet()){
                    if(entry1 == null || questions.size() == 0) return false;
                }
            } else {
                return false;
            }
        }
        return true;
    }
}
