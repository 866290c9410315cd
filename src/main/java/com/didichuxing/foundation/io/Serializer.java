/*
 * Turns a T into a stream; used for POST bodies.
 */
package com.didichuxing.foundation.io;

import java.io.IOException;
import java.io.InputStream;

public interface Serializer<T> {
    InputStream serialize(T value) throws IOException;
}
