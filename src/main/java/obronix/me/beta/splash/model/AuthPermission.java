/*
 * Holds one set of account permissions and feature flags: a set of booleans, several strings such
 * as plan, licence and id_admin, and a nested FeaturesAuth. It can be filled in two ways: with the
 * long constructor, or with the no-argument constructor followed by setters. Every field has a
 * plain getter and setter that does no checks and has no side effects. In this document, the
 * calendar presenter reads getId_admin to choose the task-list node. It falls back to the user's
 * own id when that value is null or empty.
 */
package obronix.me.beta.splash.model;

/**
 * Flags with no initializer (permission, attendances, attendancesIO, hideChecklist) still start
 * false, as Java boolean fields do. A bare new AuthPermission() therefore grants nothing. All
 * string fields and featuresAuth start null.
 */
public class AuthPermission {
    private boolean permission;
    private boolean dashboard_permission = false;
    private boolean survey = false;
    private boolean accounting = false;
    private boolean watermark = false;
    private boolean showActivity = false;
    private boolean hideScadenzario = false;
    private boolean showLegacyJournal = false;
    private boolean customStandardJournal = false;
    private boolean journalAccounting = false;
    /**
     * whatsapp_share is not a constructor parameter. An instance built with the long constructor
     * keeps false here until setWhatsapp_share is called.
     */
    private boolean whatsapp_share = false;
    private String message;
    private String plan;
    private String name;
    private String referrer;
    private String id_admin;
    private String licence;
    private String api_target;
    private boolean attendances;
    private boolean attendancesIO;
    private boolean hideChecklist;
    private boolean customer = false;
    /**
     * Both constructors leave this null; only setFeaturesAuth fills it, so anything reading it
     * must handle null.
     */
    private FeaturesAuth featuresAuth;

    /**
     * Used for setter-based filling; every flag keeps its initial value.
     */
    public AuthPermission() {}

    /**
     * The parameter order differs from the field order: name comes before plan, and licence comes
     * after customer. Callers must match this signature position by position, because swapping two
     * booleans or two strings still compiles.
     */
    public AuthPermission(boolean permission, String message, String name, String plan, boolean customer, String licence,
                          boolean dashboard_permission, boolean accounting, boolean survey, boolean showLegacyJournal,
                          boolean watermark, String referrer, String id_admin, boolean customStandardJournal,
                          boolean journalAccounting, String api_target, boolean attendances, boolean attendances_io,
                          boolean hideChecklist, boolean showActivity, boolean hideScadenzario) {
        this.permission = permission;
        this.message = message;
        this.name = name;
        this.plan = plan;
        this.customer = customer;
        this.dashboard_permission = dashboard_permission;
        this.survey = survey;
        this.referrer = referrer;
        this.accounting = accounting;
        this.id_admin = id_admin;
        this.licence = licence;
        this.hideChecklist = hideChecklist;
        this.watermark = watermark;
        this.showLegacyJournal = showLegacyJournal;
        this.customStandardJournal = customStandardJournal;
        this.journalAccounting = journalAccounting;
        this.api_target = api_target;
        this.attendances = attendances;
        // The snake_case parameter attendances_io feeds the camelCase field attendancesIO.
        this.attendancesIO = attendances_io;
        this.showActivity = showActivity;
        this.hideScadenzario = hideScadenzario;
    }

    public boolean isHideScadenzario() {
        return hideScadenzario;
    }

    public void setHideScadenzario(boolean hideScadenzario) {
        this.hideScadenzario = hideScadenzario;
    }

    public boolean isShowActivity() {
        return showActivity;
    }

    public void setShowActivity(boolean showActivity) {
        this.showActivity = showActivity;
    }

    public boolean isHideChecklist() {
        return hideChecklist;
    }

    public void setHideChecklist(boolean hideChecklist) {
        this.hideChecklist = hideChecklist;
    }

    public boolean isAttendances() {
        return attendances;
    }

    public boolean isAttendancesIO() {
        return attendancesIO;
    }

    public void setAttendances(boolean attendances) {
        this.attendances = attendances;
    }

    public void setAttendancesIO(boolean attendancesIO) {
        this.attendancesIO = attendancesIO;
    }

    public String getApi_target() {
        return api_target;
    }

    public void setApi_target(String api_target) {
        this.api_target = api_target;
    }

    public String getLicence() {
        return licence;
    }

    public void setLicence(String licence) {
        this.licence = licence;
    }

    /**
     * The calendar presenter uses this as the task-list owner when deleting a task the interactor
     * did not index. A null or empty value makes it use the user's id instead.
     */
    public String getId_admin() {
        return id_admin;
    }

    public void setId_admin(String id_admin) {
        this.id_admin = id_admin;
    }

    public boolean isAccounting() {
        return accounting;
    }

    public void setAccounting(boolean accounting) {
        this.accounting = accounting;
    }

    public String getPlan() {
        return plan;
    }

    public void setPlan(String plan) {
        this.plan = plan;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * This accessor uses the get prefix, as do getDashboard_permission and getSurvey, while the
     * other boolean fields use is.
     */
    public boolean getPermission() {
        return permission;
    }

    public void setPermission(boolean permission) {
        this.permission = permission;
    }

    public boolean isCustomer() {
        return customer;
    }

    public void setCustomer(boolean customer) {
        this.customer = customer;
    }

    public boolean getDashboard_permission() {
        return dashboard_permission;
    }

    public void setDashboard_permission(boolean dashboard_permission) {
        this.dashboard_permission = dashboard_permission;
    }

    public boolean getSurvey() {
        return survey;
    }

    public void setSurvey(boolean survey) {
        this.survey = survey;
    }

    public String getReferrer() {
        return referrer;
    }

    public void setReferrer(String referrer) {
        this.referrer = referrer;
    }

    public boolean isShowLegacyJournal() {
        return showLegacyJournal;
    }

    public void setShowLegacyJournal(boolean showLegacyJournal) {
        this.showLegacyJournal = showLegacyJournal;
    }

    public boolean isWatermark() {
        return watermark;
    }

    public void setWatermark(boolean watermark) {
        this.watermark = watermark;
    }

    public boolean isCustomStandardJournal() {
        return customStandardJournal;
    }

    public void setCustomStandardJournal(boolean customStandardJournal) {
        this.customStandardJournal = customStandardJournal;
    }

    public boolean isJournalAccounting() {
        return journalAccounting;
    }

    public void setJournalAccounting(boolean journalAccounting) {
        this.journalAccounting = journalAccounting;
    }

    public boolean isWhatsapp_share() {
        return whatsapp_share;
    }

    public void setWhatsapp_share(boolean whatsapp_share) {
        this.whatsapp_share = whatsapp_share;
    }

    public FeaturesAuth getFeaturesAuth() {
        return featuresAuth;
    }

    public void setFeaturesAuth(FeaturesAuth featuresAuth) {
        this.featuresAuth = featuresAuth;
    }
}
