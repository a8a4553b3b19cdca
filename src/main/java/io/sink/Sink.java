/*
 * Abstract base declaring a prepare step and a writeTo step that writes to a given OutputStream.
 */
package io.sink;

import net.gardanex.ErrorCodeException;

import java.io.IOException;
import java.io.OutputStream;

public abstract class Sink {

    public abstract void prepare() throws IOException;

    public abstract void writeTo(OutputStream outputStream) throws ErrorCodeException;
}
