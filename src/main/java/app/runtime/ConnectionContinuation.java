/*
 * Holds the state of a suspended ProviderService.connect call. The saved fields are the service, a
 * source collection, an iterator, a second collected collection, the latest resume value and the
 * label.
 */
package app.runtime;

import java.util.Collection;
import java.util.Iterator;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class ConnectionContinuation extends ContinuationImpl {

    public final ProviderService factory;

    public ProviderService service;
    public Collection items;

    public Iterator iterator;

    public Collection collected;
    public Object result;
    public int label;

    @Override
    public final Object invokeSuspend(final Object result){
        this.result = result;
        // Sets the sign bit of label, then re-enters connect with a null argument and this object.
        this.label = this.label | 0x80000000;
        return this.factory.connect(null, this);
    }


    public ConnectionContinuation(final ProviderService factory, final Continuation completion) {
        super(completion);
        this.factory = factory;
    }

}
