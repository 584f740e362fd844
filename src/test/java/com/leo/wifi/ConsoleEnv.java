package com.leo.wifi;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.Callable;

/**
 * For the console tests (database, server tasks, Wi-Fi console, hotspot, discovery): singletons
 * made again for each test's application, waiting on the main looper, and the stub server's
 * fault files and stored bodies.
 */
public final class ConsoleEnv {
    private ConsoleEnv() {
    }

    /** Forgets the singletons an earlier test's application created. */
    public static void reset() {
        Class<?>[] classes = {
                com.leo.wifi.utils.DatabaseManager.class,
                com.leo.wifi.utils.ConnectionManager.class,
                com.leo.wifi.wificonsole.WifiController.class,
                com.leo.wifi.wificonsole.fetcher.ApScanner.class,
                com.leo.wifi.wificonsole.fetcher.ScanHelper.class,
                com.leo.wifi.toolbox.check.SecurityChecker.class,
                com.leo.wifi.wificonsole.WifiSecurityCheckManager.class,
        };
        for (Class<?> c : classes) {
            ReflectionHelpers.setStaticField(c, "instance", null);
        }
    }

    /** Runs the main looper until the condition holds, its clock moving with real time. */
    public static boolean idleUntil(Callable<Boolean> condition, long timeoutMs) throws Exception {
        return idleUntil(condition, timeoutMs, 20);
    }

    /**
     * Runs the main looper until the condition holds, moving the clock stepMs per 20 ms of real
     * time (20 keeps it in step with background threads that measure real time).
     */
    public static boolean idleUntil(Callable<Boolean> condition, long timeoutMs, long stepMs) throws Exception {
        long deadline = System.currentTimeMillis() + timeoutMs;
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(stepMs));
            if (condition.call()) {
                return true;
            }
            Thread.sleep(20);
        }
        return condition.call();
    }

    /** Makes the stub answer HOST/PATH with SPEC ("500", or "delay MS"); null removes it. */
    public static void fault(String hostAndPath, String spec) throws IOException {
        File f = new File("target/stub-faults/" + hostAndPath);
        if (spec == null) {
            f.delete();
            return;
        }
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), spec.getBytes(StandardCharsets.UTF_8));
    }

    /** How many bodies the stub has stored under HOST/PATH. */
    public static int storedCount(String hostAndPath) {
        String[] names = new File("target/stub-store/" + hostAndPath).list((dir, name) -> name.matches("\\d+"));
        return names == null ? 0 : names.length;
    }

    /** The N-th body the stub stored under HOST/PATH. */
    public static String stored(String hostAndPath, int n) throws IOException {
        return new String(Files.readAllBytes(new File("target/stub-store/" + hostAndPath + "/" + n).toPath()),
                StandardCharsets.UTF_8);
    }
}
