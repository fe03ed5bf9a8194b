/*
 * Hands out the same serializer instance on every call to serializer.
 */
package app.runtime;

public final class SerializerHolder {

    public final Y3.a_2 serializer() {
        return AntigravitySessionRecordSerializer.INSTANCE;
    }
}
