/*
 * Deletes one file and reports, as a Boolean, whether it is gone. create builds a fresh copy bound
 * to the given continuation, and invoke runs that copy's invokeSuspend at once.
 */
package app.ui;

import app.settings3.AppScreens;
import java.io.File;

public final class DeleteFileAction extends w3.j implements D3.e_2 {
    public final WorkspaceViewModel store;
    public final File file;

    public DeleteFileAction(WorkspaceViewModel store, File file, u3.d_2 continuation) {
        super(2, continuation);
        this.store = store;
        this.file = file;
    }

    @Override
    public final u3.d_2 create(Object obj, u3.d_2 continuation) {
        return new DeleteFileAction(this.store, this.file, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        return ((DeleteFileAction) create((O3.B_2) obj, (u3.d_2) obj2)).invokeSuspend(q3.y_2.a);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        v3.a_2 coroutineSingletons = v3.a_2.COROUTINE_SUSPENDED;
        AppScreens.throwIfFailed(obj);
        this.store.getClass();
        File file = this.file;
        boolean z = true;
        // A missing file counts as success. An existing one is passed to B3.m_2.y0 and then
        // re-checked with exists(), so a file that is still present yields false.
        if (file.exists()) {
            B3.m_2.y0(file);
            return Boolean.valueOf(!file.exists());
        }
        return Boolean.valueOf(z);
    }
}
