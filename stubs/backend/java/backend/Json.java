/*
 * Part of the stand-in backend: reads the JSON data files.
 */
package backend;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;

final class Json {

    private Json() {
    }

    static JsonObject readObject(File file) throws IOException {
        Reader reader = new InputStreamReader(new FileInputStream(file), Dispatcher.UTF_8);
        try {
            return JsonParser.parseReader(reader).getAsJsonObject();
        } finally {
            reader.close();
        }
    }
}
