/*
 * Creates a_2 wrappers, each from a fixed int, one shared SettingsSectionContent or
 * DialogButtonContent instance and false, and publishes six of them as static fields. Field names
 * do not follow the wrapped content, so check the initialiser rather than the name when choosing a
 * field.
 */
package app.settings;

import a0.a_2;

public abstract class SettingsKeys {
    public static final a_2 apiUrlKey;
    public static final a_2 arrowKey;
    public static final a_2 connectionKey;
    public static final a_2 productionKey;
    public static final a_2 settingsKey;
    public static final a_2 toneKey;

    static {
        SettingsSectionContent header = SettingsSectionContent.HEADER;
        // settingsKey and arrowKey are the only fields whose content matches their name: HEADER
        // and ARROW.
        settingsKey = new a_2(1020409903, header, false);
        SettingsSectionContent arrow = SettingsSectionContent.ARROW;
        arrowKey = new a_2(2145027820, arrow, false);
        SettingsSectionContent apiUrl = SettingsSectionContent.API_URL;
        new a_2(272082797, apiUrl, false);
        SettingsSectionContent production = SettingsSectionContent.PRODUCTION;
        new a_2(-1740443328, production, false);
        DialogButtonContent saveUrlButton = DialogButtonContent.saveUrlButton;
        new a_2(-1515501609, saveUrlButton, false);
        DialogButtonContent logOutButton = DialogButtonContent.logOutButton;
        // toneKey wraps logOutButton, and apiUrlKey below wraps logOutAllButton.
        toneKey = new a_2(1894489104, logOutButton, false);
        DialogButtonContent logOutAllButton = DialogButtonContent.logOutAllButton;
        apiUrlKey = new a_2(1796349477, logOutAllButton, false);
        DialogButtonContent okButton = DialogButtonContent.okButton;
        new a_2(1630270369, okButton, false);
        SettingsSectionContent connection = SettingsSectionContent.CONNECTION;
        new a_2(1927112826, connection, false);
        DialogButtonContent previewButton = DialogButtonContent.previewButton;
        // connectionKey wraps previewButton, not the CONNECTION section.
        connectionKey = new a_2(-1399592256, previewButton, false);
        SettingsSectionContent tone = SettingsSectionContent.TONE;
        // productionKey wraps the TONE section, not PRODUCTION.
        productionKey = new a_2(-2005377451, tone, false);
    }
}
