/*
 * Maps a boxed pid to the list returned by ProcessTree.listChildPids under the owner's procDir.
 */
package app.runtime;

import kotlin.jvm.functions.Function1;

public final class SizeConverter implements Function1 {

    public final int mode;
    public final LocalOpenCodeServer owner;

    @Override
    public final Object invoke(final Object value) {
        final int mode = this.mode;
        // A null pid makes the unboxing below throw NullPointerException.
        final Long boxedPid = (Long) value;
        // Both branches make the same call, so mode does not change the result.
        switch (mode) {
            case 0: {
                final long pid = boxedPid;
                return ProcessTree.listChildPids(this.owner.procDir, pid);
            }
            default: {
                final long pid = boxedPid;
                return ProcessTree.listChildPids(this.owner.procDir, pid);
            }
        }
    }

    public SizeConverter(final LocalOpenCodeServer owner, final int mode) {
        super();
        this.mode = mode;
        this.owner = owner;
    }

}
