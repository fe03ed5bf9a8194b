package app.voice;

/**
 * sendMessage takes a continuation as its last argument, so it may suspend, while start and stop
 * do not.
 */
public interface VoiceSessionApi {
    Object sendMessage(String text, Voice voice, D3.a_2 callback, u3.d_2 continuation);

    void start();

    void stop();
}
