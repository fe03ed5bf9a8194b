/*
 * Coroutine body for signing out. When the client's account provider yields an account, it signs
 * out, deletes the token file under the account's directory and the account's files, and passes
 * PendingStatus to the client's stateFlow. In every case it then sets activeLogin to null and
 * calls loginState.l with null.
 */
package app.runtime;

import java.io.File;

public final class SignOutTask extends w3.j implements D3.e_2 {
    public final RuntimeController owner;

    public SignOutTask(RuntimeController runtimeController, u3.d_2 continuation) {
        super(2, continuation);
        this.owner = runtimeController;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        SignOutTask signOutTask = (SignOutTask) create((O3.B_2) obj, (u3.d_2) obj2);
        q3.y_2 unitValue = q3.y_2.a;
        signOutTask.invokeSuspend(unitValue);
        return unitValue;
    }

    @Override
    public final u3.d_2 create(Object obj, u3.d_2 continuation) {
        return new SignOutTask(this.owner, continuation);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        v3.a_2 suspended = v3.a_2.COROUTINE_SUSPENDED;
        app.settings3.D1_2.K(obj);
        RuntimeController runtimeController = this.owner;
        CommandSession client = runtimeController.agentContext.sessions.client;
        // The result is cast to AccountInfo, so a provider returning another type throws
        // ClassCastException, while null skips straight to the resets below.
        AccountInfo account = (AccountInfo) client.accountProvider.invoke();
        if (account != null) {
            client.signOut();
            File file = account.override;
            // override wins whenever it is set; defaultDir is used only when override is null.
            File file2 = file == null ? account.defaultDir : file;
            // File.delete returns false instead of throwing when the file is missing, and any
            // other throwable is caught, so the remaining sign-out steps still run.
            try {
                new File(file2, "root/.gemini/antigravity-cli/antigravity-oauth-token").delete();
            } catch (Throwable th) {
                app.settings3.D1_2.t(th);
            }
            AccountFiles.delete(account);
            R3.a0_2 stateFlow = client.stateFlow;
            PendingStatus pendingStatus = PendingStatus.INSTANCE;
            stateFlow.m(null, pendingStatus);
        }
        // These resets also run when no account was found.
        runtimeController.agentContext.sessions.activeLogin = null;
        runtimeController.agentContext.sessions.loginState.l(null);
        return q3.y_2.a;
    }
}
