/*
 * Suspend lambda that asks git, through the vcs host's command runner, for the current branch and
 * the origin remote's default branch in repoPath, and returns both in a VCS info record. A null
 * command output ends in an IllegalStateException that names the path. From the filtered output
 * lines, the first gives the branch and the second the default branch, and either one may come
 * back null.
 */
package app.runtime;

import app.settings3.AppScreens;
import com.dalvaro.andcode.core.api.OpenCodeVcsInfo;

import java.util.List;

public final class VcsBranchTask extends w3.j implements D3.e_2 {

    public final String repoPath;
    public final ClaudeCodeProvider vcs;

    public VcsBranchTask(ClaudeCodeProvider vcs, String repoPath, u3.d_2 continuation) {
        super(2, continuation);
        this.vcs = vcs;
        this.repoPath = repoPath;
    }

    @Override
    public final u3.d_2 create(Object value, u3.d_2 continuation) {
        return new VcsBranchTask(this.vcs, this.repoPath, continuation);
    }

    @Override
    public final Object invoke(Object scope, Object continuation) {
        return ((VcsBranchTask) this.create((O3.B_2) scope, (u3.d_2) continuation)).invokeSuspend(q3.y_2.a);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        Object suspended = v3.a_2.COROUTINE_SUSPENDED;
        AppScreens.throwIfFailed(result);
        CommandRunner runner = this.vcs.host;
        L3.o_2 pattern = CommandRunner.PATTERN;
        String repoPath = this.repoPath;
        // First line: current branch; second line: the remote's default HEAD ref, or empty.
        String output = runner.runForOutput(60L, repoPath, "git rev-parse --abbrev-ref HEAD && { git symbolic-ref --quiet refs/remotes/origin/HEAD || echo; }");
        if (output != null) {
            K3.v_2 mapped = K3.o_2.E0(L3.r_2.r0(output), ModelItem.PARSER);
            IsNotEmptyFunction notEmpty = IsNotEmptyFunction.INSTANCE;
            List lines = K3.o_2.H0(new K3.i_2(mapped, true, notEmpty));

            String branch = (String) r3.m_2.n0(lines);
            String defaultBranch = null;

            // A detached HEAD has no branch name.
            if (branch == null || branch.equals("HEAD")) {
                branch = null;
            }
            String remoteHead = (String) r3.m_2.o0(1, lines);
            if (remoteHead != null) {
                String name = L3.r_2.G0(remoteHead, '/', remoteHead);
                // An empty name from G0 leaves defaultBranch null, so the record then reports no
                // default branch.
                if (name.length() > 0) {
                    defaultBranch = name;
                }
            }

            return new OpenCodeVcsInfo(branch, defaultBranch);
        } else {
            throw new IllegalStateException((repoPath + " is not a git repository").toString());
        }
    }
}
