/*
 * Suspend lambda that hands a repository path, a URL, a branch and a remote to
 * vcs.storage.writeFile, in that order, and returns q3.y_2.a. create rebuilds it with the same
 * captured values and ignores its value argument. invoke runs the copy's body at once, and that
 * body has no suspension point.
 */
package app.runtime;

import app.settings3.AppScreens;

public final class RemoteUpdateTask extends w3.j implements D3.e_2 {

    public final String repoPath;
    public final ClaudeCodeProvider vcs;
    public final String url;
    public final String branch;
    public final String remote;

    public RemoteUpdateTask(ClaudeCodeProvider vcs, String repoPath, String url, String branch, String remote, u3.d_2 continuation) {
        super(2, continuation);
        this.vcs = vcs;
        this.repoPath = repoPath;
        this.url = url;
        this.branch = branch;
        this.remote = remote;
    }

    @Override
    public final u3.d_2 create(Object value, u3.d_2 continuation) {
        // The strings must stay in constructor order; swapping two of them would still compile but
        // would write the wrong values.
        return new RemoteUpdateTask(this.vcs, this.repoPath, this.url, this.branch, this.remote, continuation);
    }

    @Override
    public final Object invoke(Object scope, Object continuation) {
        return ((RemoteUpdateTask) this.create((O3.B_2) scope, (u3.d_2) continuation)).invokeSuspend(q3.y_2.a);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        Object suspended = v3.a_2.COROUTINE_SUSPENDED;
        AppScreens.throwIfFailed(result);
        this.vcs.storage.writeFile(this.repoPath, this.url, this.branch, this.remote);
        return q3.y_2.a;
    }
}
