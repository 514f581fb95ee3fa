/*
 * Holds the app's shared constants as public static fields: database table and child key names,
 * storage folder names and file suffixes, analytics event names, report type tags, colours, PDF
 * layout values, and integer codes for activity requests and results and for report sections.
 * There are no methods; other classes read the fields directly. Most fields are static final
 * literals, which the compiler copies into every class that reads them, so changing a value only
 * takes effect in callers compiled afterwards. The rest are plain static fields that can be
 * reassigned at runtime, and several of these start as null until other code sets them.
 */
package obronix.me.beta.utils;

/**
 * Classe utility per l'App.
 * <p>
 *     In questa classe si utilizza:
 *     - 1) Nomi di variabili costanti usati nel progetto
 * </p>
 */

public class Costants {

    // Costanti Firebase
    public static final String TABLE_USERS = "users";
    /**
     * Every value from TABLE_USERS down to TABLE_GDPR is a bare lowercase key string that is used
     * exactly as written. Since each one is a static final literal, renaming a key here changes
     * only the classes compiled after the edit.
     */
    public static final String TABLE_JOURNALS = "journal_list";
    public static final String TABLE_DIARIES = "diary_list";
    public static final String TABLE_DIARY_DETAIL = "diary_detail";
    public static final String TABLE_NOTIFICATION = "notification";
    public static final String FIREBASE_QUERY_INDEX = "position";
    public static final String TABLE_TASKS_LIST = "task_list";
    public static final String TABLE_TASK_CATEGORY = "task_category";
    public static final String TABLE_LIST_CHAT = "list_chat";
    public static final String TABLE_DETAIL_CHAT = "detail_chat";
    public static final String TABLE_PROJECT_MEMBER = "project_member";
    public static final String TABLE_REPORT_CHOICE = "report_choice";
    public static final String TABLE_LETTER_HEAD = "letterhead_Info";
    /**
     * Holds the same string as TABLE_ACCESS further down, so both names reach one key. Editing
     * only one of the two would make them diverge.
     */
    public static final String TABLE_TRIAL_ACCESSES = "accesses";
    public static final String TABLE_ACCOUNTING_REGISTRY = "operational_accounting_registry";
    public static final String TABLE_PROJECTS = "projects";
    public static final String TABLE_PROJECT_PROFILE_IMAGE = "profile_image";
    public static final String TABLE_PURCHASES = "purchases";
    public static final String TABLE_PURCHASE_HISTORY = "purchase_history";
    public static final String TABLE_JOURNAL_DETAIL = "journal_detail";
    public static final String TABLE_GANTT = "gantt_table";
    public static final String TABLE_JOURNAL_DM = "journal_dm";
    public static final String TABLE_INSPECTIONS = "inspection_list";
    public static final String TABLE_INSPECTION_DETAIL = "inspection_detail";
    public static final String TABLE_INVITATIONS = "invitations";
    public static final String TABLE_SURVEY = "surveys";
    /**
     * Keeps a different key from TABLE_SURVEY, so data stored under one name is not reached
     * through the other.
     */
    public static final String NEW_TABLE_SURVEY = "new_surveys";
    public static final String TABLE_SURVEY_ACTIVATION = "survey_activation";
    public static final String TABLE_ON_BOARDING = "on_boarding";
    public static final String TABLE_REGISTRY = "registry";
    public static final String TABLE_JOURNAL_REGISTRY = "journal_dm_registry";
    public static final String TABLET_CUSTOM_REGISTRY = "custom_registry";
    public static final String TABLE_SIGNUP_INFO = "signup_info";
    public static final String TABLE_END_TRIAL = "end_trial";
    public static final String TABLE_CONTACT = "contacts";
    public static final String TABLE_FILE_USER_RELATIONSHIP = "file_user_relationship";
    public static final String TABLE_JOURNAL_DM_LIST = "journal_dm_list";
    public static final String TABLE_FOLDER_DETAIL = "folder_detail";
    public static final String TABLE_FOLDER_LIST = "folder_list";
    public static final String TABLE_GANTT_USER_RELATIONSHIP = "gantt_user_relationship_table";
    public static final String TABLE_REPORT_USER_RELATIONSHIP = "report_user_relationship";
    public static final String TABLE_NEW_NOTIFICATIONS = "updates_list";
    /**
     * Starts with an underscore, unlike the other table names here, and callers receive that
     * underscore as part of the key.
     */
    public static final String TABLE_ANALYTICS = "_analytics";
    public static final String TABLE_PUSH_OPENS = "push_opens";
    public static final String TABLE_LETTER_HEAD_PERMISSION_DENIED = "letterhead_permissions_denied";
    public static final String TABLE_LETTER_HEAD_PURCHASE_CLICK = "letterhead_purchase_clicks";
    public static final String TABLE_OPERATIONAL_ACCOUNTING = "operational_accounting_list";
    public static final String TABLE_OPERATIONAL_ACCOUNTING_DETAIL = "operational_accounting_detail";
    public static final String TABLE_POPUP_LICENCE_INFO = "popup_licence_info";
    public static final String TABLE_GALLERY = "gallery";
    public static final String TABLE_GDPR = "gdpr_check";
    /**
     * Plan ids are strings, not ints, so checks against them need equals. An int 0 or 1, or a
     * string with extra spaces, would not match.
     */
    public static final String PLAN_0 = "0";
    public static final String PLAN_1 = "1";
    public static final String ES_3_MONTHS_FREE = "myaedes_pro_3months";
    public static final String PRO_ANNUAL = "myaedes_pro_annual";
    public static final String PRO_QUARTERLY = "myaedes_pro_quarterly";
    public static final String FREE_PRODUCT = "free";
    /**
     * TABLE_TRIAL_AUTH_PERMISSION below holds the same string, so both constants produce one key
     * name and differ only in the parent path they are used under.
     */
    public static final String TABLE_AUTH_PERMISSION = "auth_permission";
    public static final String AUTH_PERMISSION_SURVEY = "survey";
    public static final String TABLE_TRIAL = "trial";
    public static final String TABLE_TRIAL_AUTH_PERMISSION = "auth_permission";
    public static final String TABLE_TRIAL_GENERATE_REPORTS = "generated_reports";
    public static final String TABLE_COVID = "covid_checklist_list";
    public static final String TABLE_ACCOUNTING = "accounting_list";
    public static final String TABLE_COVID_DETAIL = "covid_checklist_detail";
    public static final String TABLE_ACCESS = "accesses";
    public static final String TABLE_SURVEY_ACTIVATION_VALUE = "activated";
    public static final String TABLE_UNCOMPLETE_SIGNUP_ACCESSES = "signup_accesses";
    /**
     * Unlike most names in this group, these child keys are capitalised, and the exact
     * capitalisation is part of the string that callers compare or look up.
     */
    public static final String TABLE_ACCOUNTING_DETAIL_ANNOTATIONS = "Annotations";
    public static final String TABLE_ACCOUNTING_DETAIL = "accounting_detail";
    public static final String TABLE_ACCOUNTING_DETAIL_SIGNS = "Signs";
    public static final String TABLE_ACCOUNTING_DETAIL_ATTACHMENTS = "Attachments";
    public static final String TABLE_CSES = "cse_list";
    public static final String TABLE_CSE_DETAIL = "cse_detail";
    public static final String COST_TABLE_ACCOUNTING_REGISTRY = "accounting_registry";
    /**
     * The answer number is written into each literal rather than built from a counter, so a fifth
     * answer would need a new constant here.
     */
    public static final String SURVEY_ANSWER_1 = "answer_1";
    public static final String SURVEY_ANSWER_2 = "answer_2";
    public static final String SURVEY_ANSWER_3 = "answer_3";
    public static final String SURVEY_ANSWER_4 = "answer_4";
    public static final String ABD_API_TARGET = "abd";

    // Tipi di report
    public static final String FB_ACCOUNTING = "ACCOUNTING";
    public static final String FB_COVID = "COVID";
    public static final String FB_CSE = "CSE";
    public static final String FB_DIARY = "DIARY";
    public static final String FB_INSPECTION = "INSPECTION";
    public static final String FB_JOURNAL = "JOURNAL";

    // Eventi Firebase di login e registrazione
    public static final String LOGIN_EMAIL_FIREBASE_EVENT = "myaedes_login_email";
    public static final String LOGIN_GOOGLE_FIREBASE_EVENT = "myaedes_login_google";
    public static final String LOGIN_SINGUP_FIREBASE_EVENT = "myaedes_login_signup";
    public static final String SIGNUP_EMAIL_FIREBASE_EVENT = "myaedes_signup_email";
    public static final String SIGNUP_GOOGLE_FIREBASE_EVENT = "myaedes_signup_google";
    public static final String SIGNUP_LOGIN_FIREBASE_EVENT = "myaedes_signup_login";


    //  Storage URL Firebase //
    public static final String USER_IMAGE_SUFFIX = "_profile.png";
    public static final String PROJECT_IMAGE_SUFFIX = "_project.png";
    public static final String LETTER_HEAD_STORAGE_FOLDER = "letter_image";
    public static final String FOLDER_USERS_IMAGES = "users";
    public static final String FOLDER_PROJECTS_IMAGES = "projects";
    public static final String JOURNAL_IMAGES = "journals_images";
    public static final String DIARY_IMAGES = "diaries_images";
    public static final String DOCS_IMAGES = "documents_images";
    public static final String INSPECTION_IMAGES = "inspections_images";
    /**
     * Not final, unlike the image folder names around it. The value can be reassigned at runtime
     * and is read on each access instead of being copied into callers at compile time.
     */
    public static String EMPLOYEE_FOLDER = "employees_certificates";
    public static String OPERATIONAL_ACCOUNTING_FOLDER = "Contabilita_operativa";
    public static final String OPERATIONAL_ACCOUNTING_IMAGES = "operational_accounting_images";
    public static String CHECKLIST_FOLDER = "Checklist";
    public static final String COVID_IMAGES = "covid_images";
    public static final String ACCOUNTING_FOLDER = "Accounting";
    public static final String ACCOUNTING_FILES = "accounting_files";
    public static final String CSES_IMAGES = "cses_images";
    /**
     * Giornali, Diari and Verbali reappear below in the SHARED_ folders with _condivisi appended,
     * so a renamed base folder leaves its shared folder unchanged unless both are edited.
     */
    public static String DAILY_FOLDER = "Giornali";
    public static String DIARY_FOLDER = "Diari";
    public static String INSPECTION_FOLDER = "Verbali";
    public static String SHARED_DAILY_FOLDER = "Giornali_condivisi";
    public static String SHARED_DIARY_FOLDER = "Diari_condivisi";
    public static String SHARED_INSPECTION_FOLDER = "Verbali_condivisi";
    public static String DOCUMENT_UPLOAD = "Archivio";
    public static String COVID_FOLDER = "Covid19";
    /**
     * Unlike the other folder constants, the value is the constant's own name written out.
     */
    public static String TASK_DOCUMENT_FOLDER = "TASK_DOCUMENT_FOLDER";
    /**
     * Declared without a value, so it reads as null until other code assigns it. Concatenating it
     * while null yields the four letters null.
     */
    public static String PROJECT_ADMIN;
    /**
     * These checklist keys are camelCase, unlike the snake_case table names above, and they are
     * passed on exactly as written.
     */
    public static final String CHECKLIST_FIELD = "fields";
    public static final String CHECKLIST_LIST = "checklistList";
    public static final String CHECKLIST_DETAIL = "checklistDetail";
    public static final String CHECKLIST_TEMPLATE_LIST = "checklistTemplateList";
    public static final String CHECKLIST_TEMPLATE_DETAIL = "checklistTemplateDetail";
    public static final String CHECKLIST_SECTION = "checklistSections";
    public static final String CHECKLIST_QUESTION = "checklistQuestions";
    public static final String CHECKLIST_CUSTOM_OBJECTS = "customObjects";
    public static final String CHECKLIST_ATTACH = "urls";
    public static final String CHECKLIST_SELECTED = "selected";
    public static final String CHECKLIST_PHOTO_CONSTANT = "PHOTO";
    public static String CSE_FOLDER = "CSE";
    public static final String SAL_FOLDER = "SAL";
    /**
     * ACCOUNTING_MODULE_WORKERS and ACCOUNTING_MODULE_DETAIL_WORKERS both hold Workers, so any
     * string comparison treats the two constants as equal.
     */
    public static final String ACCOUNTING_MODULE_WORKERS = "Workers";
    public static final String ACCOUNTING_MODULE_PROCESSES = "Processes";
    public static final String ACCOUNTING_MODULE_DETAIL_MATERIALS = "Materials";
    public static final String ACCOUNTING_MODULE_DETAIL_EQUIPMENTS = "Equipments";
    public static final String ACCOUNTING_MODULE_DETAIL_WORKERS = "Workers";
    public static final String PHOTOS_FOLDER = "Photos";
    public static final String USER_PSW = "password";
    /**
     * A single space kept non-final, so any code that reads it after a reassignment sees the new
     * value.
     */
    public static String SPACE = " ";
    public static final String SLASH_SEPARATOR = "/";
    /**
     * The four notification type codes are digit strings from 90 to 93. GANTT and INVITATION here
     * are final and inlined at compile time, while CHAT and DOCUMENT below are not final and are
     * read at runtime.
     */
    public static final String NOTIFICATION_GANTT = "92";
    public static final String NOTIFICATION_INVITATION = "93";
    /**
     * These texts have no initial value and stay null until set elsewhere. Before that point, a
     * concatenation gives the text null and any other use passes a null reference.
     */
    public static String NEW_TASK_TITLE_NOTIFICATION;
    public static String NEW_TASK_BODY_NOTIFICATION;
    public static String NEW_CHAT_TITLE_NOTIFICATION;
    /**
     * Not final, so a sender and a receiver using this string match only if both read it after any
     * reassignment.
     */
    public static String CODE_LOCAL_BROADCAST_NOTIFICATION = "received_new_notification_obronix";
    public static String NOTIFICATION_CHAT = "90";
    public static String NOTIFICATION_DOCUMENT = "91";
    // Campo per notifiche gantt
    public static String TITLE_GANTT_NOTIFICATION;
    public static String SUBTITLE_GANTT_NOTIFICATION;
    public static String TITLE_GANTT_MODIFICATION_NOTIFICATION;
    public static String SUBTITLE_GANTT_MODIFCATION_NOTIFICATION;
    public static String TITLE_INVITATION_NOT;
    public static String SUBTITLE_INVITATION_NOT;
    // Constanti dati personali Utente //
    public static final String HAS_NEWS = "hasNews";


    // Constanti Value
    public static final String TYPE_STRING = "STRING";
    public static final String TYPE_NUMBER = "NUMBER";
    public static final String TYPE_DATE = "DATE";
    /**
     * Colours are hex strings, mostly six digits after the hash. The two row colours at the end of
     * this group use eight digits, so whatever parses them must accept the longer form.
     */
    public static final String COLOUR_MONTH_1 = "#335dad";
    public static final String COLOUR_MONTH_2 = "#538fc3";
    /**
     * The day and week colours hold identical pairs, so both alternate between the same two
     * shades. Changing one pair alone makes them differ.
     */
    public static final String COLOUR_DAY_1 = "#d8d8d8";
    public static final String COLOUR_DAY_2 = "#efefef";
    public static final String COLOUR_WEEK_1 = "#d8d8d8";
    public static final String COLOUR_WEEK_2 = "#efefef";
    public static final String COLOUR_COLUMN_1 = "#e7e7e7";
    public static final String COLOUR_COLUMN_2 = "#ffffff";
    public static final String COLOUR_ROW_WHITE = "#ffffffff";
    public static final String COLOUR_ROW_TRAS = "#80f1f1f1";
    public static String TEXT_PLAIN = "text/plain";
    public static final int DEFAULT_POSITION = 9999;
    public static final String MYAEDES_BLUE_COLOR = "#295073";
    /**
     * The package name of this class followed by .provider. Because it is a literal, renaming the
     * package does not update it.
     */
    public static String FILE_PROVIDE_AUTHORTY = "obronix.me.beta.provider";


    // Costanti nomi figli table di database
    public static final String REPORT_COVID_GENERAL_INFO = "ChecklistInfo";
    public static final String REPORT_COVID_SIGN = "Signs";
    public static final String JOURNAL_DETAIL_INFO = "JournalInfo";
    public static final String JOURNAL_DETAIL_WORKERS = "Workers";
    public static final String JOURNAL_DETAIL_MEASURES = "Measures";
    public static final String JOURNAL_DETAIL_ANNOTATION = "Annotations";
    public static final String JOURNAL_DETAIL_SIGN = "Signs";
    public static final String INSPECTION_DETAIL_INFO = "InspectionInfo";
    public static final String INSPECTION_DETAIL_FOUND_THAT = "FoundThat";
    public static final String INSPECTION_DETAIL_SIGN = "Signs";
    public static final String INSPECTION_DETAIL_COMMENT = "Comments";
    public static final String INSPECTION_DETAIL_INSPECTORS = "Inspectors";
    public static final String INSPECTION_DETAIL_ATTACHMENT = "Attachments";
    public static final String DIARY_DETAIL_INFO = "DiaryInfo";
    public static final String DIARY_DETAIL_WORKERS = "Workers";
    public static final String DIARY_DETAIL_MEASURES = "Measures";
    public static final String DIARY_DETAIL_ANNOTATION = "Annotations";
    public static final String DIARY_DETAIL_SIGN = "Signs";
    public static final String DIARY_DETAIL_OBSERVATION = "Observations";
    /**
     * Eight section keys written out one by one. No constant here holds their count.
     */
    public static final String REPORT_COVID_SECTION1 = "section1";
    public static final String REPORT_COVID_SECTION2 = "section2";
    public static final String REPORT_COVID_SECTION3 = "section3";
    public static final String REPORT_COVID_SECTION4 = "section4";
    public static final String REPORT_COVID_SECTION5 = "section5";
    public static final String REPORT_COVID_SECTION6 = "section6";
    public static final String REPORT_COVID_SECTION7 = "section7";
    public static final String REPORT_COVID_SECTION8 = "section8";
    public static final String ACCOUNTING_DETAIL_INFO = "OperationaAccountingInfo";
    public static final String ACCOUNTING_DETAIL_PROCESS = "Processes";
    public static final String ACCOUNTING_DETAIL_ACTIVITITY_INFO = "Activity_info";
    public static final String ACCOUNTING_DETAIL_ACTIVITIES = "Activities";
    public static final String ACCOUNTING_DETAIL_EMPLOYEES = "Employees";
    public static final String ACCOUNTING_DETAIL_SUBCONTRACTORS = "Subcontractors";
    public static final String ACCOUNTING_DETAIL_RENTAL_EQUIP = "Rental_equip";
    public static final String ACCOUNTING_DETAIL_OWN_EQUIP = "Own_equip";
    public static final String ACCOUNTING_DETAIL_MATERIALS = "Materials";
    public static final String ACCOUNTING_DETAIL_PRODUCTIONS = "Productions";
    public static final String ACCOUNTING_DETAIL_POSITIONS = "Positions";
    public static final String ACCOUNTING_DETAIL_ANNOTATIONS = "Annotations";
    public static final String ACCOUNTING_DETAIL_OTHER_NOTES = "Other_Notes";
    public static final String ACCOUNTING_DETAIL_SIGNS = "Signs";
    public static final String ACCOUNTING_DETAIL_WORKERS = "Workers";
    public static final String ACCOUNTING_DETAIL_EQUIPMENTS = "Equipments";
    public static final String CSE_DETAIL_INFO = "CseInfo";
    public static final String CSE_DETAIL_PRODUCTIONS = "Productions";
    public static final String CSE_DETAIL_PRESENTS = "Presents";
    public static final String CSE_DETAIL_CUSTOMER_PRESENTS = "CustomerPresents";
    public static final String CSE_DETAIL_OBSERVATIONS = "Observations";
    /**
     * Holds FoundThat, the same string as INSPECTION_DETAIL_FOUND_THAT. Likewise
     * CSE_DETAIL_PDF_ATTACHED and INSPECTION_PDF_ATTACHED both hold PdfAttached.
     */
    public static final String CSE_DETAIL_FOUND_THAT = "FoundThat";
    public static final String CSE_DETAIL_SIGN = "Signs";
    public static final String CSE_DETAIL_DELEGATES = "Delegates";
    public static final String CSE_DETAIL_PDF_ATTACHED = "PdfAttached";

    public static final String INSPECTION_PDF_ATTACHED = "PdfAttached";
    /**
     * The three source tags are distinct lowercase words: camera, source and phone. Compare
     * against the constants rather than typing the words.
     */
    public static final String GALLERY_SOURCE_CAMERA = "camera";
    public static final String GALLERY_SOURCE_GALLERY = "source";
    public static final String GALLERY_SOURCE_PHONE = "phone";
    public static final String PUSH_DEEP_LINK = "push";
    /**
     * Two section kinds, standard and custom. The four SECTION_ kinds further down form a separate
     * set of values.
     */
    public static final String SECTION_STANDARD = "standard";
    public static final String SECTION_CUSTOM = "custom";
    /**
     * Three literal record ids. Nothing in this class generates or checks them, so they are used
     * exactly as written.
     */
    public static final String CUSTOM_STANDARD_JOURNAL_ID = "-MvYrHowW5OEd7PLGSmh";
    public static final String CUSTOM_STANDARD_JOURNAL_PROCESS_SECTION_ID = "-MvYrHotBIgMugq0cEpA";
    public static final String CUSTOM_STANDARD_JOURNAL_ANNOTATION_SECTION_ID = "-MvYrHotBIgMugq0cEpE";
    /**
     * These journal detail keys are lowercase, for example signs and pdfAttached, unlike the
     * capitalised Signs and PdfAttached above, so they are different strings.
     */
    public static final String TABLE_JOURNAL_DETAIL_SIGNS = "signs";
    public static final String TABLE_JOURNAL_DETAIL_PRESENCE = "presence";
    public static final String TABLE_JOURNAL_DETAIL_EQUIPMENT = "equipment";
    public static final String TABLE_JOURNAL_DETAIL_TASK = "tasks";
    public static final String TABLE_JOURNAL_DETAIL_SUBCONTRACTOR = "subcontractor";
    public static final String TABLE_JOURNAL_DETAIL_OBSERVATIONS = "observations";
    public static final String TABLE_JOURNAL_DETAIL_DOCUMENT = "pdfAttached";
    /**
     * SECTION_SIGNS holds signs, the same string as TABLE_JOURNAL_DETAIL_SIGNS above.
     */
    public static final String SECTION_HEADER = "header";
    public static final String SECTION_SIGNS = "signs";
    public static final String SECTION_INPUT = "input";
    public static final String SECTION_SIMPLE_TEXT = "simpleText";


    //Costanti numeriche
    public static final int PDF_TITLE_SIZE = 19;
    public static final int PDF_REGULAR_BOLD_HEADER_SIZE = 9;
    public static final int PDF_REGULAR_BOLD_SIZE = 10;
    public static final int PDF_REGULAR_CONTENT_SIZE = 8;
    public static final int PDF_FOOTER_POWERED_BY_SIZE = 5;
    public static final int PDF_FOOTER_SIZE = 7;
    public static final int PDF_FOOTER_TIMESTAMP_SIZE = 8;
    public static final int PDF_COVER_TITLE_SIZE = 23;
    public static final int PDF_COVER_REGULAR_BOLD_SIZE = 14;
    public static final int PDF_REGULAR_CERTIFICATION_SIZE = 5;
    public static final int PDF_FOOTER_WATERMARK_SIZE = 8;
    public static final int PASSWORD_LENGHT = 5;
    public static final String PDF_CREATE_FONT = "res/font/roboto_regular.ttf";
    /**
     * Names a standard single-byte character set, so characters outside it cannot be encoded with
     * this setting.
     */
    public static final String PDF_ENCODING = "ISO-8859-15";
    public static final int PDF_TABLE_BOTTOM_BORDER = 1;
    public static final float PDF_TABLE_ALTERNATIVE_HEADER_BORDER = 1.2f;
    /**
     * Two float entries, with the int 3 widened to 3.0f by the initializer. The final keyword
     * fixes only the array reference, so any code can still write the entries.
     */
    public static final float[] PDF_MAIN_HEADER_DIM = {1.5f, 3};

    //Codice ritorno activity
    public static final int SIGN_ACTIVITY = 1002;
    public static final int SIGN_ACTIVITY_ACCOUNTING = 2002;
    public static final int ACCOUNTING_PDF_ATTACHED = 10010;

    // Codici richiesta activity
    public static final int FILE_SELECT_CODE = 0;
    public static final int COVID_CHECK = 0;
    public static final int INFO_INSPECTED_REC = 1010;
    public static final int INFO_PLACE_REC = 1009;
    public static final int INFO_INSP_NAME = 13;
    public static final int EXTENDEND = 1;
    public static final int NOT_EXTENDEND = 0;
    public static final int GOOGLE_SIGN_IN_REQUEST_COD = 345;
    public static final int PDF_ATTACHED_MULTIPLE_SELECTION = 10001;
    public static final int MULTIPLE_IMAGES = 10000;
    public static final int ADD_BURST_PHOTO_CODE = 899;
    public static final int ADD_REPORT_PHOTO_CODE = 876;
    public static final int EMPLOYEE_CHOOSE_EMPLOYEE = 869;
    public static final int TASK_DOCUMENT = 871;
    public static final int TASK_OPEN_CAMERA = 870;
    /**
     * Voice codes are spread over several bands: 810 and the upper 800s, 1001 to 1035, 5000, and
     * 10011 to 10015. Nothing here enforces uniqueness, so check a new code against every int in
     * the class.
     */
    public static final int VOICE_RECOGNITON_NOTE = 1001;
    public static final int VOICE_RECOGNITON_NOTE_SIGN = 1032;
    public static final int VOICE_RECOGNITON_DESCRIPTION = 1019;
    public static final int VOICE_RECOGNITON_OBJECT = 1018;
    public static final int VOICE_RECOGNITON_ANNOTATION = 1021;
    public static final int VOICE_RECOGNITON_ANNOTATION_NAME = 1031;
    public static final int VOICE_RECOGNITON_CATEGORY_NAME = 872;
    public static final int VOICE_RECOGNITON_CALENDAR_SUBTITLE = 877;
    public static final int VOICE_RECOGNITON_CALENDAR_TITLE = 878;
    public static final int VOICE_RECOGNITON_CCONTACT_COMPANY = 873;
    public static final int VOICE_RECOGNITON_CCONTACT_PHONE = 874;
    public static final int VOICE_RECOGNITON_CCONTACT_NAME = 876;
    public static final int VOICE_RECOGNITON_CCONTACT_EMAIL = 875;
    public static final int VOICE_RECOGNITON_CCONTACT_ROLE = 810;
    public static final int VOICE_RECOGNITON_MODIFY_JOURNAL = 893;
    public static final int VOICE_RECOGNITON_POPUP_JOURNAL = 897;
    public static final int VOICE_RECOGNITON_POPUP_OBS_JOURNAL = 881;
    public static final int INFO_DL_REC = 1013;
    public static final int INFO_SECURITY_REC = 1014;
    public static final int INFO_CUSTOMER_REC = 1015;
    public static final int INFO_WEATHER_REC = 1012;
    public static final int INFO_COMPANY_REC = 1011;
    public static final int INSPECTOR_NAME_REC = 1003;
    public static final int INSPECTOR_ROLE_REC = 1004;
    public static final int JOURNAL_DESCRIPTION_REC = 1007;
    public static final int JOURNAL_DESCRIPTION_WORKER_REC = 1008;
    public static final int JOURNAL_ATTACH_SECTION_APPEND = 891;
    public static final int JOURNAL_ATTACH_SECTION = 892;
    public static final int DIARY_DESCRIPTION_REC = 1005;
    public static final int DIARY_DESCRIPTION_WORKER_REC = 1006;
    public static final int INFO_CONSTRUCTION_SITE_REC = 1020;
    public static final int FIRST_LONG = 1024;
    public static final int FIRST_LONG_NAME = 1029;
    public static final int FIRST_SHORT_NAME = 1034;
    public static final int FIRST_REC_NAME = 1033;
    public static final int SECOND_LONG = 1025;
    public static final int FIRST_SHORT = 1026;
    public static final int THREE_FIRST_LONG = 1027;
    public static final int THREE_FIRST_LONG_NAME = 1030;
    public static final int THREE_FIRST_SHORT = 1028;
    /**
     * FOUND_THAT through ANNOTATION, the CSE codes and the ACCOUNTING_ codes from 14 to 23 further
     * down together take every value from 0 to 23 exactly once. The next unused number in that run
     * is 24.
     */
    public static final int FOUND_THAT = 0;
    public static final int ANNOTATION = 5;
    public static final int SIGN = 3;
    public static final int OBSERVATION = 4;
    public static final int ATTACHMENT = 2;
    public static final int COMMENT = 1;
    public static final int CSE_PRESENTS = 6;
    public static final int CSE_CUSTOMER_PRESENTS = 7;
    public static final int CSE_DELEGATES = 8;
    public static final int CSE_OBSERVATION = 10;
    public static final int CSE_INFO = 11;
    public static final int CSE_FOUND_THAT = 12;
    public static final int CSE_SIGNS = 13;
    public static final int CSE_PRODUCTIONS = 9;
    /**
     * Registry codes form an unbroken run from 1 to 10. They share values with the section codes
     * above, so a bare number does not say which kind of code it is.
     */
    public static final int CSE_REPORT_REG_1 = 1;
    public static final int CSE_REPORT_REG_2 = 2;
    public static final int CSE_REPORT_REG_3 = 3;
    public static final int INSPECTION_REPORT_REG = 4;
    public static final int ACCOUNTING_REGISTRY_WORKERS = 5;
    public static final int ACCOUNTING_REGISTRY_MATERIALS = 6;
    public static final int ACCOUNTING_REGISTRY_SUBCONTRACTORS = 7;
    public static final int ACCOUNTING_REGISTRY_OWN_EQUIP = 8;
    public static final int ACCOUNTING_REGISTRY_RENTAL_EQUIP = 9;
    public static final int ACCOUNTING_REGISTRY_EMPLOYEES = 10;
    public static final int ADD_PHOTO_FROM_FOLDER = 869;
    public static final int SURVEY_ACTIVITY_CODE = 1333;
    /**
     * A double that is not final, so its value can be changed at runtime.
     */
    public static double MIN_SCREEN_SIZE = 6.0;
    public static final int FIRST_REC = 1016;
    public static final int SECOND_REC = 1017;
    public static final int FIRST_SIMPLE_REC = 1022;
    public static final int SECOND_SIMPLE_REC = 1023;
    public static final int THIRD_SIMPLE_REC = 1035;
    public static final int VOICE_CUSTOM_EDIT_TEXT_RECOGNITON = 5000;
    public static final int ACCOUNTING_CODE = 1010;
    public static final int ACCOUNTING_OTHER_NOTES = 16;
    public static final int ACCOUNTING_SIGNS = 17;
    public static final int ACCOUNTING_OWN_EQUIP = 18;
    public static final int ACCOUNTING_RENTAL_EQUIP = 19;
    public static final int ACCOUNTING_EMPLOYEES = 20;
    public static final int ACCOUNTING_WORKERS = 21;
    public static final int ACCOUNTING_MATERIALS = 22;
    public static final int ACCOUNTING_PRODUCTIONS = 23;
    public static final int ACCOUNTING_POSITIONS = 15;
    public static final int ACCOUNTING_ANNOTATIONS = 14;
    public static final int ACCOUNTING_PRINT_SIGN_ACTIVITY = 10016;
    public static final int GALLERY_TAKE_PICTURE = 879;
    public static final int MODIFY_SIGN = 888;
    public static final int SIGN_MODIFY = 890;
    public static final int DELETE_DOCUMENT = 900;
    public static final int DELETE_SIGN = 889;
    public static final int DELETE_PRESECE = 887;
    public static final int DELETE_SUBCONTRACTOR = 886;
    public static final int DELETE_EQUIPMENT = 885;
    public static final int DELETE_DM_OBS_POPUP = 880;
    public static final int DELETE_DM_POPUP = 894;
    public static final int DELETE_DM_POPUP_ATTACH = 895;
    public static final int POPUP_ADD_BURST_PHOTO_CODE = 898;
    public static final int POPUP_ADD_OBS_BURST_PHOTO_CODE = 884;
    public static final int POPUP_MODIFY_BURST_PHOTO_CODE = 896;
    public static final int POPUP_MODIFY_OBS_BURST_PHOTO_CODE = 882;
    /**
     * Each of these three values spells its own constant name.
     */
    public static final String PIC_FROM_STANDARD = "PIC_FROM_STANDARD";
    public static final String PIC_FROM_CUSTOM = "PIC_FROM_CUSTOM";
    public static final String  PIC_FROM_CUSTOM_SIGN = "PIC_FROM_CUSTOM_SIGN";
    public static final int VOICE_RECOGNITON_ACCOUNTING_ATTACHMENT_NAME = 10011;
    public static final int VOICE_RECOGNITON_ACCOUNTING_ATTACHMENT_NOTE = 10012;
    public static final int VOICE_RECOGNITON_ACCOUNTING_ANNOTATION_NOTE = 10013;
    public static final int VOICE_RECOGNITON_ACCOUNTING_SIGN_NAME = 10014;
    public static final int VOICE_RECOGNITON_ACCOUNTING_SIGN_ROLE = 10015;
    /**
     * These two ints line up by name with the two letterhead table names near the top. The values
     * 0 and 1 are also used by many other codes in this class.
     */
    public static final int LETTERHEAD_PERMISSION_DENIED = 0;
    public static final int LETTERHEAD_PURCHASE_CLICK = 1;
    public static final int EDIT_FULLSCREEN = 1123;
    /**
     * A mutable flag that starts as true. Because it is not final, each read is a runtime lookup,
     * so a change made at startup affects every later read.
     */
    public static boolean isDebugVerion = true;
    /**
     * Not final, like the store link below, so both can be reassigned at runtime.
     */
    public static String APP_NAME = "myOBRONIX";
    /**
     * The id at the end of this address is the same as the package name of this class.
     */
    public static String APP_PLAY_STORE_LINK = "https://play.google.com/store/apps/details?id=obronix.me.beta";


}
