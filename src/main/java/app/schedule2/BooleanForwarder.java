/*
 * Adapts a one-argument callback to target, which receives the source schedule's id followed by
 * the Boolean it was given.
 */
package app.schedule2;

import schedule.Schedule;

public final class BooleanForwarder implements kotlin.jvm.functions.Function1 {
    public final kotlin.jvm.functions.Function2 target;
    public final Schedule source;

    public BooleanForwarder(kotlin.jvm.functions.Function2 target, Schedule source) {
        this.target = target;
        this.source = source;
    }

    @Override
    public final Object invoke(Object value) {
        // A null or non-Boolean value throws here, before target runs.
        boolean checked = ((Boolean) value).booleanValue();
        String id = this.source.id;
        this.target.invoke(id, Boolean.valueOf(checked));
        return kotlin.Unit.INSTANCE;
    }
}
