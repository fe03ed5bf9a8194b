/*
 * Keeps screen state as one ChatMessage in state, exposed through stateFlow, and changes it only
 * by swapping in whole copies. The constructor seeds the message from the workspace and its mapped
 * path, then calls updateQuery with the seed's empty query and then refresh. Each update writes
 * its copy first and only then hands its job to O3.D_2.v.
 */
package app.ui;

public final class SearchViewModel extends androidx.lifecycle.V_2 {
    public final R3.a0_2 state;
    public final R3.I_2 stateFlow;
    public final app.agent.status.AssistantRepository repository;

    public SearchViewModel(app.agent.status.AssistantRepository repository, app.agent.status.WorkspaceRef workspace) {
        this.repository = repository;
        r3.u_2 empty;
        this.state = R3.l_2.b(new ChatMessage(
                workspace,
                app.settings3.FileNodeMapper.map(workspace.path),
                empty = r3.u_2.h,
                "",
                empty,
                empty,
                null,
                empty,
                empty,
                false,
                false,
                false,
                null
        ));
        this.stateFlow = new R3.I_2(state);
        ChatMessage current = (ChatMessage) this.state.getValue();
        updateQuery(current.query);
        refresh();
    }

    public final void updateQuery(String query) {
        R3.a0_2 stateFlow;
        Object oldValue;
        // Re-reads the current value and rebuilds the copy on each pass until k accepts it; the
        // copy carries the new query, r3.u_2.h in the next slot and the first flag true.
        do {
            stateFlow = this.state;
            oldValue = stateFlow.getValue();
        } while (!stateFlow.k(oldValue, ChatMessage.copy((ChatMessage) oldValue, query, r3.u_2.h, null, null, null, null, null, null, true, false, false, null, 3577)));
        O3.D_2.v(androidx.lifecycle.P_2.k(this), null, null, new SearchQueryJob(this, query, null), 3);
    }

    public final void refresh() {
        R3.a0_2 stateFlow;
        Object oldValue;
        // Same retry loop, but only the third flag is set true, and this happens before the
        // RefreshJob is handed off.
        do {
            stateFlow = this.state;
            oldValue = stateFlow.getValue();
        } while (!stateFlow.k(oldValue, ChatMessage.copy((ChatMessage) oldValue, null, null, null, null, null, null, null, null, false, false, true, null, 2047)));
        O3.D_2.v(androidx.lifecycle.P_2.k(this), null, null, new RefreshJob(this, null), 3);
    }
}
