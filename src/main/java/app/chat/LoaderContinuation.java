/*
 * Resumes ChatViewModel.checkHealth after a suspension by calling it again, with this object as
 * its continuation and the resumed value kept in result. L$0, L$1, L$2 and J$0 are not written
 * here.
 */
package app.chat;

public final class LoaderContinuation extends w3.c_2 {
    public ChatViewModel L$0;
    public Object L$1;
    public Object L$2;
    public long J$0;
    public int label;
    public Object result;
    public final ChatViewModel this$0;

    public LoaderContinuation(ChatViewModel chatViewModel, u3.d_2 continuation) {
        super(continuation);
        this.this$0 = chatViewModel;
    }

    @Override
    public final Object invokeSuspend(Object $result) {
        this.result = $result;
        // Marks the continuation as resumed before re-entering the suspend function.
        this.label |= Integer.MIN_VALUE;
        // checkHealth receives null, null and 0L for its other arguments. The label keeps its low
        // bits under the sign bit, so a label of 2 reads as 0x80000002.
        return ChatViewModel.checkHealth(this.this$0, null, null, 0L, this);
    }
}
