/*
 * Suspended state of the static FileHasher.computeHash, saving a source and a target File; on
 * resume it calls computeHash with its owner, a null argument and itself.
 */
package app.runtime;

import java.io.File;
import java.io.IOException;
import java.security.NoSuchAlgorithmException;

public final class FileHashContinuation extends w3.c_2 {
    public File source;
    public File target;
    public int label;
    public Object result;
    public final FileHasher owner;

    public FileHashContinuation(FileHasher fileHasher, u3.d_2 continuation) {
        super(continuation);
        this.owner = fileHasher;
    }

    @Override
    public final Object invokeSuspend(Object obj) throws IOException, NoSuchAlgorithmException {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return FileHasher.computeHash(this.owner, null, this);
    }
}
