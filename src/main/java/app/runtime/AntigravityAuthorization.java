/*
 * Two-argument suspend block that stores a credential through AntigravityBackend's storage from a
 * captured label, value and optional hour count, and returns what saveCredential returns.
 */
package app.runtime;

public final class AntigravityAuthorization extends w3.j implements D3.e_2 {
    public final AntigravityBackend service;
    public final String $label;
    public final String $value;
    /**
     * May be null; it is handed to saveCredential unchanged.
     */
    public final Integer $ttlHours;

    public AntigravityAuthorization(AntigravityBackend antigravityBackend, String str, String str2, Integer num, u3.d_2 continuation) {
        super(2, continuation);
        this.service = antigravityBackend;
        this.$label = str;
        this.$value = str2;
        this.$ttlHours = num;
    }

    @Override
    public final u3.d_2 create(Object obj, u3.d_2 continuation) {
        // The first argument is ignored; only the captured values and the continuation reach the
        // new instance.
        return new AntigravityAuthorization(this.service, this.$label, this.$value, this.$ttlHours, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        // Runs the fresh copy at once with q3.y_2.a as the resume value.
        return ((AntigravityAuthorization) create(obj, (u3.d_2) obj2)).invokeSuspend(q3.y_2.a);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        v3.a_2 coroutineSingletons = v3.a_2.COROUTINE_SUSPENDED;
        app.settings3.D1_2.K(result);
        // saveCredential takes no continuation, so its value is returned directly as the block's
        // result.
        return this.service.storage.saveCredential(this.$label, this.$value, this.$ttlHours);
    }
}
