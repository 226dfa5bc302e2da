/*
 * Serves an in-memory byte array as a libGDX FileHandle: read and readBytes give those bytes,
 * while child and parent always return null.
 */
package com.privozo.util;

import com.badlogic.gdx.files.FileHandle;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

public final class ByteArrayFileHandle extends FileHandle
{

    byte[] data;

    public ByteArrayFileHandle(byte[] data)
    {
        this.data = data;
    }

    public final FileHandle child(String s)
    {
        return null;
    }

    public final FileHandle parent()
    {
        return null;
    }

    public final InputStream read()
    {
        return new ByteArrayInputStream(data);
    }

    public final byte[] readBytes()
    {
        // Returns the held array itself, so callers share it.
        return data;
    }
}
