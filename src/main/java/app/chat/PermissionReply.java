/*
 * Turns a button press into a reply to one permission request. invoke calls the captured
 * three-argument reply with the request id, a PermissionMode and a remember flag. Variant 0
 * rejects and variant 1 allows once, and neither is remembered. Any other value allows always and
 * passes true for remember.
 */
package app.chat;

import app.agent.status.PermissionMode;
import com.dalvaro.andcode.core.api.PermissionRequest;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function3;

public final class PermissionReply implements Function0 {
    public final int variant;
    public final Function3 reply;
    public final PermissionRequest request;

    public PermissionReply(Function3 reply, PermissionRequest request, int variant) {
        this.variant = variant;
        this.reply = reply;
        this.request = request;
    }

    @Override
    public final Object invoke() {
        switch (variant) {
            case 0:
                {
                    // The id is read from the request when the reply runs, not when this object is
                    // built.
                    String id = request.getId();
                    PermissionMode mode = PermissionMode.REJECT;
                    Boolean remember = Boolean.FALSE;
                    reply.invoke(id, mode, remember);
                    return Unit.INSTANCE;
                }
            case 1:
                {
                    String id = request.getId();
                    PermissionMode mode = PermissionMode.ONCE;
                    Boolean remember = Boolean.FALSE;
                    reply.invoke(id, mode, remember);
                    return Unit.INSTANCE;
                }
            default:
                {
                    String id = request.getId();
                    PermissionMode mode = PermissionMode.ALWAYS;
                    // Only this branch passes TRUE, so remembering is tied to ALWAYS alone.
                    Boolean remember = Boolean.TRUE;
                    reply.invoke(id, mode, remember);
                    return Unit.INSTANCE;
                }
        }
    }
}
