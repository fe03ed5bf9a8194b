/*
 * Suspended state of the static CommandSession.readConfig, saving a request and a service; on
 * resume it calls readConfig with the owning session, a null argument and itself.
 */
package app.runtime;

public final class ConfigContinuation extends w3.c_2 {
    public AgentProcess request;
    public int label;
    public Object result;
    public CommandSession service;
    public final CommandSession owner;

    public ConfigContinuation(CommandSession commandSession, u3.d_2 continuation) {
        super(continuation);
        this.owner = commandSession;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return CommandSession.readConfig(this.owner, null, this);
    }
}
