package com.leo.platformlib.tools;

import java.io.FileInputStream;
import java.io.InputStream;

/** The image type of a downloaded file, from its first bytes: jpg, png, gif, webp, or "". */
public class FileUtils {
    public static String getFileType(String localPath) {
        byte[] head = new byte[12];
        int n;
        try (InputStream in = new FileInputStream(localPath)) {
            n = in.read(head);
        } catch (Exception e) {
            return "";
        }
        if (n >= 3 && (head[0] & 0xff) == 0xFF && (head[1] & 0xff) == 0xD8 && (head[2] & 0xff) == 0xFF) {
            return "jpg";
        }
        if (n >= 4 && (head[0] & 0xff) == 0x89 && head[1] == 'P' && head[2] == 'N' && head[3] == 'G') {
            return "png";
        }
        if (n >= 3 && head[0] == 'G' && head[1] == 'I' && head[2] == 'F') {
            return "gif";
        }
        if (n >= 12 && head[0] == 'R' && head[1] == 'I' && head[2] == 'F' && head[3] == 'F'
                && head[8] == 'W' && head[9] == 'E' && head[10] == 'B' && head[11] == 'P') {
            return "webp";
        }
        return "";
    }
}
