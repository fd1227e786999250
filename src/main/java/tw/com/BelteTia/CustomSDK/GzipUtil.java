/*
 * Converts between bytes and gzip bytes, and between text and Base64 of gzip bytes; both text
 * paths use UTF-8, so compressBase64 and decompressBase64 round-trip a string.
 */
package tw.com.BelteTia.CustomSDK;

import android.util.Base64;

import utils.AppLogger;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * gzip 壓縮解壓縮
 */
public class GzipUtil {
    public static byte[] compress(byte[] data) throws Exception {
        ByteArrayOutputStream byteOutput = new ByteArrayOutputStream();
        OutputStream output = new GZIPOutputStream(byteOutput);

        output.write(data);
        // Closing the GZIPOutputStream writes the gzip trailer into the byte buffer; reading the
        // buffer before this would give an incomplete stream.
        output.close();

        byte[] bar = byteOutput.toByteArray(); // gzipData
        return bar;
    }

    public static byte[] decompress(byte[] data) throws Exception{
        ByteArrayInputStream input = new ByteArrayInputStream(data);
        // The constructor reads the gzip header at once, so non-gzip input fails here with an
        // exception.
        GZIPInputStream ungzip = new GZIPInputStream(input);
        ByteArrayOutputStream output = new ByteArrayOutputStream();

        byte[] buffer = new byte[128];
        int n = 0;
        while ((n = ungzip.read(buffer)) != -1) {
            output.write(buffer, 0, n);
        }
        ungzip.close();
        output.close();

        byte[] source = output.toByteArray(); // ungzipData
        return source;
    }

    public static String decompressBase64(String encodedData) throws Exception {
        byte[] raw = Base64.decode(encodedData,Base64.DEFAULT);

        raw = decompress(raw);
        String rawJsonResponse = new String(raw, StandardCharsets.UTF_8);

        return rawJsonResponse;
    }

    public static String compressBase64(String jsonParams) throws Exception {
        // The full uncompressed input is logged before compression.
        AppLogger.logApp("EncodeBase64 >> " + jsonParams);
        byte[] raw = jsonParams.getBytes(StandardCharsets.UTF_8);

        raw = compress(raw);
        // DEFAULT inserts line breaks into the output; decompressBase64 decodes with DEFAULT too,
        // which accepts them.
        String encodedJsonParams = Base64.encodeToString(raw, Base64.DEFAULT);

        return encodedJsonParams;
    }
}
