/*
 * Holds the state of a suspended McpApi.findFiles call: root, pattern, recursive flag, glob,
 * result cap, the latest resume value and the label.
 */
package app.runtime;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class FindFilesContinuation extends ContinuationImpl {

    public final McpApi api;

    public Object result;
    public String root;
    public String pattern;

    /**
     * recursive and maxResults are boxed, so either one may be null.
     */
    public Boolean recursive;
    public String glob;

    public Integer maxResults;
    public int label;

    @Override
    public final Object invokeSuspend(final Object result){
        this.result = result;
        this.label = this.label | 0x80000000;
        // All five ordinary arguments are null; only this object is handed over.
        return this.api.findFiles(null, null, null, null, null, this);
    }


    public FindFilesContinuation(final McpApi api, final Continuation completion) {
        super(completion);
        this.api = api;
    }

}
