/*
 * Writes content to a given stream, with or without progress reporting; when this goes through the
 * upload body, InterruptedException and RequestException are turned into IOException.
 */
package com.cytaza.chime.sdk.util;

import com.cytaza.chime.sdk.client.RequestException;

import java.io.IOException;
import java.io.OutputStream;

public interface StreamWriter {

    void writeTo(OutputStream outputStream) throws IOException, RequestException, InterruptedException;

    void writeTo(OutputStream outputStream, ProgressListener listener) throws IOException, RequestException, InterruptedException;

}
