/*
 * Converts strings to and from Base64 text of zlib-deflated UTF-8 bytes. compressToString deflates
 * and then Base64-encodes, and decompressString undoes both steps in reverse order. The byte-level
 * deflate and inflate can also be used alone; each writes through a stream into an in-memory
 * buffer.
 */
package app.storage;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.InflaterOutputStream;

public class Compression {
    public static byte[] deflateToBytes(String str) throws IOException {
        // Encodes UTF-8, as decompressString decodes it, whatever the default charset.
        byte[] original = str.getBytes(StandardCharsets.UTF_8);
        return deflate(original);
    }

    public static String compressToString(String str) throws IOException {
        return new String(com.badlogic.gdx.utils.Base64Coder.encode(deflateToBytes(str)));
    }

    public static String decompressString(String compressedStr) throws IOException {
        byte[] compressedData = com.badlogic.gdx.utils.Base64Coder.decode(compressedStr);

        byte[] inflated = inflate(compressedData);

        return new String(inflated, StandardCharsets.UTF_8);
    }

    public static byte[] deflate(byte[] data) throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // Closing the stream in try-with-resources finishes the deflater, so its last block and
        // trailer reach baos before toByteArray reads it.
        try (DeflaterOutputStream dos = new DeflaterOutputStream(baos)) {
            dos.write(data);
        }
        return baos.toByteArray();
    }

    public static byte[] inflate(byte[] data) throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // Closing the stream writes out the rest of the inflated bytes; malformed input makes
        // write or close throw a ZipException, which is an IOException.
        try (InflaterOutputStream ios = new InflaterOutputStream(baos)) {
            ios.write(data);
        }
        return baos.toByteArray();
    }
}
