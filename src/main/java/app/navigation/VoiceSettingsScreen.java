package app.navigation;

import O.X1_2;
import O.q5;

import Z2.SessionViewModel;

import android.content.Context;

import androidx.compose.foundation.layout.FillElement;

import app.settings3.ProviderAuthViewModel;
import app.settings3.ProviderAuthViewModel2;

import com.dalvaro.andcode.AndCodeApplication;

import app.ui.WorkspaceViewModel;

import java.io.File;
import java.util.List;

// classId 0 hosts the navigation graph; any other id wraps that content in a full-size surface.
public final class VoiceSettingsScreen implements D3.e_2 {
    /**
     * Fixed at construction. The wrapper branch always builds its inner instance with 0, so the
     * surface wraps the graph at most once and never nests.
     */
    public final int classId;
    public final E1.J_2 navController;
    public final String routeChange;
    public final AndCodeApplication application;
    public final R.T0_2 state;
    public final R.T0_2 state2;
    public final WorkspaceViewModel workspaceViewModel;
    public final R.T0_2 state3;
    public final R.T0_2 state4;
    public final ProviderAuthViewModel providerAuthViewModel;
    public final Context context;
    public final R.T0_2 state5;
    public final ProviderAuthViewModel2 providerAuthViewModel2;
    public final R.T0_2 state6;
    public final D3.a_2 action;
    public final R.T0_2 state7;
    public final SessionViewModel sessionViewModel;
    public final String text;
    public final String text2;
    public final R.T0_2 state8;
    public final R.T0_2 state9;
    public final R.T0_2 state10;
    public final R.T0_2 state11;
    public final D3.c_2 handler;
    public final d.h_2 launcher;
    public final D3.a_2 action2;
    public final D0.h1_2 controller;
    public final O3.B_2 scope;
    public final X1_2 hostState;
    public final List list;
    public final R.T0_2 state12;
    public final File file;
    public final O3.B_2 scope2;
    public final d.h_2 launcher2;
    public final D3.a_2 action3;
    public final boolean enabled;
    public final d.h_2 launcher3;
    public final R.T0_2 state13;
    public final R.T0_2 state14;
    public final app.schedule2.NotificationActionReceiver notificationActionReceiver;
    public final R.T0_2 state15;
    public final d.h_2 launcher4;
    public final String text3;
    public final R.X_2 mutableState;
    public final R.X_2 mutableState2;
    public final R.X_2 mutableState3;
    public final R.X_2 mutableState4;
    public final R.X_2 mutableState5;
    public final R.X_2 mutableState6;
    public final R.X_2 mutableState7;
    public final R.c0_2 snapshotState;
    public final R.X_2 mutableState8;
    public final R.X_2 mutableState9;
    public final R.X_2 mutableState10;
    public final R.X_2 mutableState11;

    /**
     * Every state parameter arrives as R.X_2 but is stored in an R.T0_2 field. invoke casts those
     * fields back to R.X_2, and the cast cannot fail because the constructor accepts no other
     * type. classId comes last, after all captured values.
     */
    public VoiceSettingsScreen(E1.J_2 navController, String routeChange, AndCodeApplication application, R.X_2 state, R.X_2 state2, WorkspaceViewModel workspaceViewModel, R.X_2 state3, R.X_2 state4, ProviderAuthViewModel providerAuthViewModel, Context context, R.X_2 state5, ProviderAuthViewModel2 providerAuthViewModel2, R.X_2 state6, D3.a_2 action, R.X_2 state7, SessionViewModel sessionViewModel, String text, String text2, R.X_2 state8, R.X_2 state9, R.X_2 state10, R.X_2 state11, D3.c_2 handler, d.h_2 launcher, D3.a_2 action2, D0.h1_2 controller, O3.B_2 scope, X1_2 hostState, List list, R.X_2 state12, File file, O3.B_2 scope2, d.h_2 launcher2, D3.a_2 action3, boolean enabled, d.h_2 launcher3, R.X_2 state13, R.X_2 state14, app.schedule2.NotificationActionReceiver notificationActionReceiver, R.X_2 state15, d.h_2 launcher4, String text3, R.X_2 mutableState, R.X_2 mutableState2, R.X_2 mutableState3, R.X_2 mutableState4, R.X_2 mutableState5, R.X_2 mutableState6, R.X_2 mutableState7, R.c0_2 snapshotState, R.X_2 mutableState8, R.X_2 mutableState9, R.X_2 mutableState10, R.X_2 mutableState11, int classId) {
        this.classId = classId;
        this.navController = navController;
        this.routeChange = routeChange;
        this.application = application;
        this.state = state;
        this.state2 = state2;
        this.workspaceViewModel = workspaceViewModel;
        this.state3 = state3;
        this.state4 = state4;
        this.providerAuthViewModel = providerAuthViewModel;
        this.context = context;
        this.state5 = state5;
        this.providerAuthViewModel2 = providerAuthViewModel2;
        this.state6 = state6;
        this.action = action;
        this.state7 = state7;
        this.sessionViewModel = sessionViewModel;
        this.text = text;
        this.text2 = text2;
        this.state8 = state8;
        this.state9 = state9;
        this.state10 = state10;
        this.state11 = state11;
        this.handler = handler;
        this.launcher = launcher;
        this.action2 = action2;
        this.controller = controller;
        this.scope = scope;
        this.hostState = hostState;
        this.list = list;
        this.state12 = state12;
        this.file = file;
        this.scope2 = scope2;
        this.launcher2 = launcher2;
        this.action3 = action3;
        this.enabled = enabled;
        this.launcher3 = launcher3;
        this.state13 = state13;
        this.state14 = state14;
        this.notificationActionReceiver = notificationActionReceiver;
        this.state15 = state15;
        this.launcher4 = launcher4;
        this.text3 = text3;
        this.mutableState = mutableState;
        this.mutableState2 = mutableState2;
        this.mutableState3 = mutableState3;
        this.mutableState4 = mutableState4;
        this.mutableState5 = mutableState5;
        this.mutableState6 = mutableState6;
        this.mutableState7 = mutableState7;
        this.snapshotState = snapshotState;
        this.mutableState8 = mutableState8;
        this.mutableState9 = mutableState9;
        this.mutableState10 = mutableState10;
        this.mutableState11 = mutableState11;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        switch (this.classId) {
            case 0:
                R.q_2 composer = (R.q_2) obj;
                // The body is skipped, and only composer.T() runs, when the low two bits of obj2
                // equal 2 and composer.E() is true. For example, flags 6 give 6 & 3 = 2 and may
                // skip, while flags 7 give 3 and always render.
                if ((((Number) obj2).intValue() & 3) == 2 && composer.E()) {
                    composer.T();
                } else {
                    composer.Z(-1582373560);
                    // The results are combined with | rather than ||, so every check on composer
                    // runs on every pass, even after an earlier one has reported a change.
                    boolean changed = composer.i(this.navController) | composer.i(this.application);
                    R.T0_2 state = this.state;
                    boolean changed2 = changed | composer.g(state);
                    R.T0_2 state2 = this.state2;
                    boolean changed3 = changed2 | composer.g(state2) | composer.i(this.workspaceViewModel);
                    R.T0_2 state3 = this.state3;
                    boolean changed4 = changed3 | composer.g(state3);
                    R.T0_2 state4 = this.state4;
                    boolean changed5 = changed4 | composer.g(state4) | composer.i(this.providerAuthViewModel) | composer.i(this.context);
                    R.T0_2 state5 = this.state5;
                    boolean changed6 = changed5 | composer.g(state5) | composer.i(this.providerAuthViewModel2);
                    R.T0_2 state6 = this.state6;
                    boolean changed7 = changed6 | composer.g(state6) | composer.g(this.action);
                    R.T0_2 state7 = this.state7;
                    boolean changed8 = changed7 | composer.g(state7) | composer.i(this.sessionViewModel) | composer.g(this.text) | composer.g(this.text2);
                    R.T0_2 state8 = this.state8;
                    boolean changed9 = changed8 | composer.g(state8);
                    R.T0_2 state9 = this.state9;
                    boolean changed10 = changed9 | composer.g(state9);
                    R.T0_2 state10 = this.state10;
                    boolean changed11 = changed10 | composer.g(state10);
                    R.T0_2 state11 = this.state11;
                    boolean changed12 = changed11 | composer.g(state11) | composer.g(this.handler) | composer.i(this.launcher) | composer.g(this.action2) | composer.g(this.controller) | composer.i(this.scope) | composer.g(this.hostState) | composer.i(this.list);
                    R.T0_2 state12 = this.state12;
                    boolean changed13 = changed12 | composer.g(state12) | composer.i(this.file) | composer.i(this.scope2) | composer.i(this.launcher2) | composer.g(this.action3) | composer.h(this.enabled) | composer.i(this.launcher3);
                    R.T0_2 state13 = this.state13;
                    boolean changed14 = changed13 | composer.g(state13);
                    R.T0_2 state14 = this.state14;
                    boolean changed15 = changed14 | composer.g(state14) | composer.i(this.notificationActionReceiver);
                    R.T0_2 state15 = this.state15;
                    boolean changed16 = changed15 | composer.g(state15) | composer.i(this.launcher4);
                    // The builder is rebuilt only when a checked value changed or the slot still
                    // holds R.m_2.a; otherwise the stored instance is reused. text3, mutableState
                    // to mutableState11 and snapshotState are not part of the check, so a change
                    // to one of them alone does not produce a new builder.
                    Object builder = composer.O();
                    if (changed16 || builder == R.m_2.a) {
                        // AppNavGraph takes these values in its own order, which differs from this
                        // class's field order. Match each argument by name when adding or removing
                        // one, since several neighbours share the type R.X_2 and a swap would
                        // still compile.
                        builder = new AppNavGraph(this.navController, this.providerAuthViewModel2, this.text3, this.action3, this.application, this.context, this.workspaceViewModel, this.action, this.providerAuthViewModel, (R.X_2) state6, (R.X_2) state, (R.X_2) state2, (R.X_2) state3, (R.X_2) state4, (R.X_2) state5, (R.X_2) state7, this.sessionViewModel, this.text, this.text2, this.handler, this.launcher, this.action2, this.controller, this.scope, this.hostState, this.list, (R.X_2) state12, this.file, this.scope2, this.mutableState, this.mutableState2, this.mutableState3, (R.X_2) state8, (R.X_2) state9, (R.X_2) state10, this.mutableState4, this.mutableState5, (R.X_2) state11, this.mutableState6, this.mutableState7, this.snapshotState, this.mutableState8, this.launcher2, this.enabled, this.mutableState9, this.launcher3, this.mutableState10, this.notificationActionReceiver, (R.X_2) state13, (R.X_2) state14, (R.X_2) state15, this.launcher4, this.mutableState11);
                        // Storing the new builder lets later passes reuse it until a checked value
                        // changes.
                        composer.j0(builder);
                    }
                    D3.c_2 navBuilder = (D3.c_2) builder;
                    composer.q(false);
                    // Apart from the trailing numbers, the controller, routeChange and the cached
                    // builder are the only non-null arguments here.
                    a.a_2.T(this.navController, this.routeChange, null, null, null, null, null, null, null, null, navBuilder, composer, 48, 0);
                }
                break;
            default:
                R.q_2 composer2 = (R.q_2) obj;
                if ((((Number) obj2).intValue() & 3) == 2 && composer2.E()) {
                    composer2.T();
                } else {
                    // The FillElement modifier takes the full size, and the colour is field n of
                    // the value read through composer2.l(O.D0_2.a).
                    FillElement fillElement = androidx.compose.foundation.layout.c_2.c;
                    long color = ((O.B0_2) composer2.l(O.D0_2.a)).n;
                    // The inner instance gets the same captured values with classId 0, so it takes
                    // the graph branch. A fresh instance is created every time this branch
                    // renders.
                    q5.a(fillElement, null, color, 0L, 0.0F, 0.0F, null, Z.g_2.b(-1422228311, new VoiceSettingsScreen(this.navController, this.routeChange, this.application, (R.X_2) this.state, (R.X_2) this.state2, this.workspaceViewModel, (R.X_2) this.state3, (R.X_2) this.state4, this.providerAuthViewModel, this.context, (R.X_2) this.state5, this.providerAuthViewModel2, (R.X_2) this.state6, this.action, (R.X_2) this.state7, this.sessionViewModel, this.text, this.text2, (R.X_2) this.state8, (R.X_2) this.state9, (R.X_2) this.state10, (R.X_2) this.state11, this.handler, this.launcher, this.action2, this.controller, this.scope, this.hostState, this.list, (R.X_2) this.state12, this.file, this.scope2, this.launcher2, this.action3, this.enabled, this.launcher3, (R.X_2) this.state13, (R.X_2) this.state14, this.notificationActionReceiver, (R.X_2) this.state15, this.launcher4, this.text3, this.mutableState, this.mutableState2, this.mutableState3, this.mutableState4, this.mutableState5, this.mutableState6, this.mutableState7, this.snapshotState, this.mutableState8, this.mutableState9, this.mutableState10, this.mutableState11, 0), composer2), composer2, 12582918, 122);
                }
                break;
        }
        return q3.y_2.a;
    }
}
