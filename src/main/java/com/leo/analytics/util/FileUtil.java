/*
 * Static file, stream and JSON helpers: gzip one file into another, copy a file with a two-byte
 * header and random padding spliced in, delete a file, report free space on the data partition,
 * convert the clock to days or seconds, read JSON fields with fallbacks and drain a stream into
 * text. The compression, encoding, JSON and stream helpers catch their own exceptions and signal
 * trouble only through printed stack traces, fallback values or partial results. The methods share
 * no state and can be called in any order.
 */
package com.leo.analytics.util;

import android.os.Environment;
import android.os.StatFs;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Random;
import java.util.zip.GZIPOutputStream;

import org.json.JSONObject;

import com.leo.analytics.Tracker;

public final class FileUtil {

    /**
     * Streams the input through a GZIPOutputStream in 512-byte chunks into the output file. If the
     * output file already exists, the call returns at once, so an existing archive is never
     * rewritten.
     */
    public static void compressFile(String input, String output) {
        File target = new File(output);
        if (target.exists())
            return;
        FileInputStream fileInputStream = null;
        FileOutputStream fileOutputStream = null;
        GZIPOutputStream gzipOutputStream = null;
        try {
            fileOutputStream = new FileOutputStream(target);
            fileInputStream = new FileInputStream(input);
            gzipOutputStream = new GZIPOutputStream(fileOutputStream);

            byte[] buffer = new byte[512];
            int read;
            while ((read = fileInputStream.read(buffer, 0, buffer.length)) != -1) {
                gzipOutputStream.write(buffer, 0, read);
            }
            gzipOutputStream.flush();
            // finish() writes the remaining compressed data and the gzip trailer without closing
            // the underlying file stream.
            gzipOutputStream.finish();

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (fileInputStream != null) {
                try {
                    fileInputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (gzipOutputStream != null) {
                try {
                    gzipOutputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Only regular files are removed; directories and missing paths are left alone, and the
     * boolean result of delete is discarded.
     */
    public static void deleteFile(String path) {
        File f = new File(path);
        if (f.exists() && f.isFile()) {
            f.delete();
        }
    }

    /**
     * Writes a copy of input to outPath laid out as header, first bias bytes, padding, remainder.
     * For a 1000-byte file with bias 10 and padding 5, the output is 2 + 10 + 5 + 990 = 1007
     * bytes. An empty or missing input produces no output file.
     */
    public static void encodeFile(String input, String outPath) {
        FileInputStream fileInputStream = null;
        FileOutputStream fileOutputStream = null;

        File file = new File(input);
        if(!file.exists() || file.length() <= 0)
            return ;
        // The bias is kept below both the file size and 100, so the first copy loop never needs
        // bytes past the end and the value fits in a signed byte. A 30-byte file gives a bias of 0
        // to 29, and a 5000-byte file gives 0 to 99.
        int maxLen = (int) Math.min(file.length(), 100);
        byte len = (byte) (new Random().nextInt(maxLen));
        // The padding length is always between 2 and 19 bytes.
        byte tagLen = (byte) (new Random().nextInt(18) + 2);

        Tracker.logDebug("SDKFileUtil", "encode: bias=" + len + "; length=" + tagLen);

        try {
            fileInputStream = new FileInputStream(input);
            fileOutputStream = new FileOutputStream(outPath);

            // write header
            byte[] tag = new byte[2];
            // The header records both values so the padding's position and size can be found
            // again.
            tag[0] = len;
            tag[1] = tagLen;
            fileOutputStream.write(tag);

            byte[] buffer = new byte[512];
            int n = 0;

            // copy the first len bytes unchanged
            do {
                // read may return fewer bytes than asked for, so the loop subtracts what arrived
                // and repeats until bias bytes are copied. With a bias of 0, one zero-length read
                // is made and the loop ends.
                n = fileInputStream.read(buffer, 0, len);
                fileOutputStream.write(buffer, 0, n);
                len -= n;
            } while (len != 0);

            // insert tagLen random padding bytes
            new Random().nextBytes(buffer);
            // The whole buffer is filled with random bytes, but only the first tagLen of them are
            // written.
            fileOutputStream.write(buffer, 0, tagLen);

            // copy the rest
            while ((n = fileInputStream.read(buffer, 0, buffer.length)) != -1) {
                fileOutputStream.write(buffer, 0, n);
            }
            fileOutputStream.flush();

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // close
            if (fileInputStream != null) {
                try {
                    fileInputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Integer percentage of the data partition's blocks that are still available, truncated toward
     * zero: 2,500 free of 10,000 blocks gives 25. Multiplying in long before dividing keeps the
     * fraction from vanishing in integer division.
     */
    public static int getDataAvailablePercent() {
        File path = Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getAbsolutePath());
        long blockSize = stat.getAvailableBlocks();
        long totalBlocks = stat.getBlockCount();
        return (int) (blockSize * 100 / totalBlocks);
    }

    /**
     * Whitespace-only strings count as blank, the same as null or empty ones.
     */
    public static boolean isNotBlank(String s) {
        return s != null && s.trim().length() != 0;
    }

    /**
     * Counts whole days since the Unix epoch in UTC, truncated. A day is 86,400,000 ms, so
     * 172,800,000 ms gives 2.
     */
    public static int getEpochDay() {
        long l = System.currentTimeMillis();
        return (int) (l / (1000 * 60 * 60 * 24));
    }

    public static long currentTimeSeconds() {
        return System.currentTimeMillis() / 1000;
    }

    /**
     * Any exception, whether from a missing key, a value that isn't a number or a null config,
     * yields defaultValue.
     */
    public static int getIntOrDefault(JSONObject config, String key, int defaultValue) {
        try {
            return config.getInt(key);
        } catch (Exception e) {
        }
        return defaultValue;
    }

    public static String getStringOrDefault(JSONObject config, String key, String defaultValue) {
        try {
            return config.getString(key);
        } catch (Exception e) {
        }
        return defaultValue;
    }

    /**
     * Reads line by line and appends "\n" after every line, the last included, so "a\r\nb" becomes
     * "a\nb\n". Decoding uses the platform default charset. An IOException returns whatever was
     * read so far, and the stream is closed either way.
     */
    public static String readStreamToString(InputStream inputStream) {
        BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
        StringBuilder responseData = new StringBuilder();

        try {
            String line;
            while ((line = reader.readLine()) != null) {
                responseData.append(line + "\n");
            }
        } catch (IOException e) {
        } finally {
            try {
                inputStream.close();
            } catch (IOException e) {
            }
        }

        return responseData.toString();
    }

}
