/*
 * Collector that folds incoming values into the SettingsUiState held by a SettingsViewModel; kind
 * picks the input type: 0 for ProfileInput, 1 for AgentProfile, anything else for RealtimeStatus.
 * Each branch reads the current state, builds a copy with its new fields, and retries through
 * stateFlow.j(value, updated) until that call returns true, so every attempt is rebuilt from a
 * fresh read. A value of the wrong type for kind fails its cast.
 */
package app.settings;

import app.chat2.AgentProfile;
import app.chat2.ThemeMode;
import app.prefs.ProfileInput;
import app.realtime.RealtimeStatus;
import click.sendchat.agent.data.model.Entitlements;
import click.sendchat.agent.data.model.NotificationPrefs;

import java.util.List;
import java.util.Locale;

import app.flow.Z_2;

public final class StateUpdateCollector implements p4.g_2 {
    /**
     * Set once at construction, so one collector serves a single input type.
     */
    public final int kind;
    public final SettingsViewModel this$0;

    public StateUpdateCollector(SettingsViewModel settingsViewModel, int i) {
        this.kind = i;
        this.this$0 = settingsViewModel;
    }

    @Override
    public final Object emit(Object obj, S3.d_2 continuation) {
        Object value;
        SettingsUiState updated;
        switch (this.kind) {
            case 0: {
                ProfileInput profileInput = (ProfileInput) obj;
                Z_2 stateFlow = this.this$0.state;
                do {
                    value = stateFlow.getValue();
                    SettingsUiState current = (SettingsUiState) value;
                    String baseUrl = profileInput.baseUrl;
                    // The locale is read on each attempt, so region follows the device default at
                    // emit time, not the profile input. Example: country "US" is kept, while an
                    // empty country or the three-digit "419" gives null.
                    Locale locale = Locale.getDefault();
                    String country = locale.getCountry();
                    // Only two-letter region codes are kept
                    String region = country.length() == 2 ? country : null;
                    ThemeMode themeMode = profileInput.themeMode;
                    NotificationPrefs notificationPrefs = profileInput.notificationPrefs;
                    updated = SettingsUiState.copy(current, baseUrl, profileInput.enabled, null, null, null, null, region, themeMode, notificationPrefs, null, null, false, false, false, false, null, false, null, null, null, false, 16776312);
                } while (!stateFlow.j(value, updated));
                return O3.B_2.a;
            }
            case 1: {
                AgentProfile agentProfile = (AgentProfile) obj;
                Z_2 stateFlow = this.this$0.state;
                do {
                    value = stateFlow.getValue();
                    SettingsUiState current = (SettingsUiState) value;
                    // Blank profile values keep the current ones
                    String name = agentProfile != null ? agentProfile.name : null;
                    // A null profile or name becomes "" before the j4.j.Z check, and when Z
                    // returns true the current agentName is kept; email and workspaceName follow
                    // the same steps.
                    if (name == null) {
                        name = "";
                    }
                    if (j4.j.Z(name)) {
                        name = current.agentName;
                    }
                    String email = agentProfile != null ? agentProfile.email : null;
                    if (email == null) {
                        email = "";
                    }
                    if (j4.j.Z(email)) {
                        email = current.agentEmail;
                    }
                    String workspaceName = agentProfile != null ? agentProfile.workspaceName : null;
                    if (workspaceName == null) {
                        workspaceName = "";
                    }
                    if (j4.j.Z(workspaceName)) {
                        workspaceName = current.workspaceName;
                    }
                    // planName has no fallback to the current state: a null profile or null
                    // planName yields "", with no Z check.
                    String planName = agentProfile != null ? agentProfile.planName : null;
                    if (planName == null) {
                        planName = "";
                    }
                    // entitlements and featureLabels fall back to the current values only on null,
                    // with no blank check.
                    Entitlements entitlements = agentProfile != null ? agentProfile.entitlements : null;
                    if (entitlements == null) {
                        entitlements = current.entitlements;
                    }
                    List featureLabels = agentProfile != null ? agentProfile.featureLabels : null;
                    if (featureLabels == null) {
                        featureLabels = current.featureLabels;
                    }
                    // A null profile keeps the current subscription flag; otherwise the profile's
                    // flag is used even when it is false.
                    boolean hasActiveSubscription = agentProfile != null ? agentProfile.hasActiveSubscription : current.hasActiveSubscription;
                    // availability comes from the profile, or null for a null profile; this branch
                    // reads no current value for it.
                    updated = SettingsUiState.copy(current, null, false, name, email, workspaceName, planName, null, null, null, entitlements, featureLabels, hasActiveSubscription, false, false, false, null, false, null, null, agentProfile != null ? agentProfile.availability : null, false, 12575623);
                } while (!stateFlow.j(value, updated));
                return O3.B_2.a;
            }
            default: {
                RealtimeStatus realtimeStatus = (RealtimeStatus) obj;
                Z_2 stateFlow = this.this$0.state;
                do {
                    value = stateFlow.getValue();
                    SettingsUiState current = (SettingsUiState) value;
                    // Labels follow the ordinal of realtimeStatus.state, so reordering that type's
                    // constants changes which label each state gets; ordinal 3 gives "Connected".
                    int ordinal = realtimeStatus.state.ordinal();
                    String connectionLabel;
                    if (ordinal == 0) {
                        connectionLabel = "Off";
                    } else if (ordinal == 1) {
                        connectionLabel = "Disconnected";
                    } else if (ordinal == 2) {
                        connectionLabel = "Connecting";
                    } else if (ordinal == 3) {
                        connectionLabel = "Connected";
                    } else {
                        // An ordinal above 3 throws N2.e_2 inside the loop before j runs, so the
                        // state is left as it was.
                        throw new N2.e_2();
                    }
                    updated = SettingsUiState.copy(current, null, false, null, null, null, null, null, null, null, null, null, false, false, false, false, null, false, null, connectionLabel, null, false, 13631487);
                } while (!stateFlow.j(value, updated));
                return O3.B_2.a;
            }
        }
    }
}
