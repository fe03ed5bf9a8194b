// Stand-in for org.vosk.Model of the Vosk speech recogniser (com.alphacephei:vosk / vosk-android),
// whose native engine no registry serves for every machine this app is built and tested on. Only
// the members the app calls. It checks that the model folder exists and loads nothing from it.
package org.vosk;

import java.io.File;
import java.io.IOException;

public class Model implements AutoCloseable {
    final File path;

    public Model(String path) throws IOException {
        this.path = new File(path);
        if (!this.path.isDirectory()) {
            throw new IOException("Failed to create a model");
        }
    }

    @Override
    public void close() {
    }
}
