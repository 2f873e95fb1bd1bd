/*
 * Applies upstream emissions to the view model's RadarUiState flow, choosing the behaviour by the
 * variant given at construction. Variant 0 takes a visitor list and writes it into the state, and
 * any other variant takes an AgentProfile and copies its entitlement flags into visibility fields.
 * Both paths read the current state, build a copy and retry until the flow's j call accepts it, so
 * updates racing from other collectors are not lost.
 */
package app.radar;

import click.sendchat.agent.data.model.Entitlements;
import app.chat2.AgentProfile;
import O3.B_2;
import app.flow.Z_2;

import java.util.List;

/**
 * Merges collected visitors (variant 0) or the agent's entitlements (other variants) into the UI state.
 */
public final class EntitlementsCollector implements p4.g_2 {
        /**
         * Chosen by the creator; 0 selects the visitor-list path and every other value selects the
         * entitlements path.
         */
        public final int variant;
        public final RadarViewModel this$0;

        public EntitlementsCollector(RadarViewModel radarViewModel, int variant) {
            this.variant = variant;
            this.this$0 = radarViewModel;
        }

        @Override
        public final Object emit(Object obj, S3.d_2 continuation) {
            switch (variant) {
                case 0:
                    {
                        // Loading is cleared only once visitors arrive: an empty list keeps the
                        // current isLoading, so a true flag stays true until a non-empty list
                        // comes.
                        List list = (List) obj;
                        Z_2 mutableStateFlow = this.this$0._uiState;
                        Object value;
                        RadarUiState radarUiState;
                        // The copy is rebuilt from a freshly read value on each pass until j
                        // accepts the swap.
                        do {
                            value = mutableStateFlow.getValue();
                            radarUiState = (RadarUiState) value;
                        } while (!mutableStateFlow.j(value,
                                RadarUiState.copy$default(radarUiState, list, false, !list.isEmpty() ? false : radarUiState.isLoading, false, false, false, null, null, null,
                                null, false, 2042)));
                        return B_2.a;
                    }
                default:
                    {
                        AgentProfile agentProfile = (AgentProfile) obj;
                        B_2 unit = B_2.a;
                        // A null profile or a profile without entitlements leaves the state
                        // untouched and still completes with the unit value.
                        if (agentProfile != null) {
                            Entitlements entitlements = agentProfile.entitlements;
                            if (entitlements != null) {
                                RadarViewModel viewModel = this.this$0;
                                Z_2 mutableStateFlow = viewModel._uiState;
                                Object value;
                                RadarUiState radarUiState;
                                boolean showGeo;
                                boolean showRadar;
                                // Sample data forces both flags on; otherwise radar follows
                                // visitorRadar and geo follows visitorGeo, e.g. visitorGeo false
                                // without sample data gives showGeo false. Radar reads
                                // useSampleData through a second getValue, while geo uses the
                                // snapshot being copied.
                                do {
                                    value = mutableStateFlow.getValue();
                                    radarUiState = (RadarUiState) value;
                                    boolean useSampleData = ((RadarUiState) viewModel._uiState.getValue()).useSampleData;
                                    showGeo = true;
                                    showRadar = useSampleData ? true : entitlements.visitorRadar;
                                    if (!entitlements.visitorGeo && !radarUiState.useSampleData) {
                                        showGeo = false;
                                    }
                                } while (!mutableStateFlow.j(value,
                                        RadarUiState.copy$default(radarUiState, null, false, false, false, entitlements.blockVisitors, showRadar, null, null, null, null, showGeo, 975)));
                            }
                        }
                        return unit;
                    }
            }
        }
    }
