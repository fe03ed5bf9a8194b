/*
 * Suspended state of the static Syncer.performSync, saving a release, the current Syncer, output,
 * temp and cache files, a callback, a name and metadata; on resume it calls performSync with the
 * owning syncer, two nulls and itself.
 */
package app.runtime;

import com.dalvaro.andcode.runtime.local.LocalRuntimeMetadata;

import java.io.File;

public final class SyncContinuation extends w3.c_2 {
    public int label;
    public Object result;
    public LocalRuntimeRelease store;
    public final Syncer syncer;
    public Syncer current;

    public File outFile;
    public File tempFile;
    public File cacheDir;
    public D3.e_2 callback;
    public String name;
    public LocalRuntimeMetadata metadata;

    public SyncContinuation(Syncer syncer, u3.d_2 continuation) {
        super(continuation);
        this.syncer = syncer;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.label |= Integer.MIN_VALUE;
        return Syncer.performSync(this.syncer, null, null, this);
    }
}
