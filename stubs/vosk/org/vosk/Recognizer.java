// Stand-in for org.vosk.Recognizer of the Vosk speech recogniser (com.alphacephei:vosk /
// vosk-android): a plain engine that lets the app's listening code run. It does not recognise
// speech. It hears 16-bit little-endian mono PCM whose non-zero samples carry the code of one
// character each, so a sample of value 'h' is heard as the letter h and silence (zero samples)
// separates utterances; an utterance ends after 0.3 s of silence. Results use the real library's
// JSON shapes: {"text": ...} with a "result" word list (conf 1.0) when words are on, and
// {"partial": ...}. Only the members the app calls.
package org.vosk;

import java.io.IOException;

public class Recognizer implements AutoCloseable {
    private final int silenceSamples;
    private final StringBuilder heard = new StringBuilder();
    private int silence;
    private boolean words;
    private String result = "{\"text\" : \"\"}";

    public Recognizer(Model model, float sampleRate, String grammar) throws IOException {
        if (model == null) {
            throw new IOException("Failed to create a recognizer");
        }
        this.silenceSamples = (int) (sampleRate * 0.3f);
    }

    public void setWords(boolean words) {
        this.words = words;
    }

    /** True when an utterance has ended; its text is then in {@link #getResult()}. */
    public boolean acceptWaveForm(byte[] data, int len) {
        boolean ended = false;
        for (int i = 0; i + 1 < len; i += 2) {
            int sample = (data[i] & 0xff) | (data[i + 1] << 8);
            if (sample != 0) {
                heard.append((char) sample);
                silence = 0;
            } else if (heard.length() > 0 && ++silence >= silenceSamples) {
                result = json(heard.toString().trim());
                heard.setLength(0);
                silence = 0;
                ended = true;
            }
        }
        return ended;
    }

    public String getResult() {
        String text = result;
        result = "{\"text\" : \"\"}";
        return text;
    }

    public String getPartialResult() {
        return "{\"partial\" : \"" + escape(heard.toString().trim()) + "\"}";
    }

    private String json(String text) {
        StringBuilder out = new StringBuilder("{");
        if (words && !text.isEmpty()) {
            out.append("\"result\" : [");
            String[] parts = text.split("\\s+");
            for (int i = 0; i < parts.length; i++) {
                if (i > 0) out.append(", ");
                out.append("{\"conf\" : 1.0, \"word\" : \"").append(escape(parts[i])).append("\"}");
            }
            out.append("], ");
        }
        return out.append("\"text\" : \"").append(escape(text)).append("\"}").toString();
    }

    private static String escape(String s) {
        return s.replace("\\", "\\\\").replace("\"", "\\\"");
    }

    @Override
    public void close() {
    }
}
