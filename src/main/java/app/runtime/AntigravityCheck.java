/*
 * Two-argument suspend block that runs AntigravityBackend storage's probe for a captured provider
 * id and returns its result.
 */
package app.runtime;

public final class AntigravityCheck extends w3.j implements D3.e_2 {
    public final AntigravityBackend service;
    public final String $providerId;

    public AntigravityCheck(AntigravityBackend antigravityBackend, String str, u3.d_2 continuation) {
        super(2, continuation);
        this.service = antigravityBackend;
        this.$providerId = str;
    }

    @Override
    public final u3.d_2 create(Object obj, u3.d_2 continuation) {
        // The scope argument is dropped; only the provider id is carried into the new instance.
        return new AntigravityCheck(this.service, this.$providerId, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        return ((AntigravityCheck) create(obj, (u3.d_2) obj2)).invokeSuspend(q3.y_2.a);
    }

    @Override
    public final Object invokeSuspend(Object result2) {
        v3.a_2 coroutineSingletons = v3.a_2.COROUTINE_SUSPENDED;
        app.settings3.D1_2.K(result2);
        // probe is called without a continuation, so its value becomes the block's result as is.
        return this.service.storage.probe(this.$providerId);
    }
}
