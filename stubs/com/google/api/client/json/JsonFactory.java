/* Stand-in for the Google API client's JsonFactory: turns a JSON answer into a model class. */
package com.google.api.client.json;

import java.io.IOException;
import java.io.InputStream;

public abstract class JsonFactory {
    /** Reads the whole stream, closes it and maps the JSON onto a new dataClass. */
    public abstract <T> T fromInputStream(InputStream in, Class<T> dataClass) throws IOException;
}
