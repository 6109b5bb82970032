package com.zaltetor.tlmnonline12000;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * The start example: does the Unity host's part and no more. It starts UnityPlayerActivity under
 * Robolectric (with the link of -Dlink=..., if given), then performs each line of the file
 * -Dcalls=... as Unity would (`fully.qualified.Class.method arg ...`, a static call), lets the
 * main looper and background work finish after each, and prints each return value and every
 * message Unity received (the Unity stand-in prints each one). Run: see README.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

    @Test
    public void start() throws Exception {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        String link = System.getProperty("link");
        // An empty or missing link starts the activity with a plain MAIN intent.
        if (link != null && !link.isEmpty()) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        }
        Robolectric.buildActivity(UnityPlayerActivity.class, intent).setup();
        // Settled first, so start-up messages are printed before any call runs.
        settle();
        String calls = System.getProperty("calls");
        if (calls == null || calls.isEmpty()) {
            return;
        }
        for (String line : Files.readAllLines(Paths.get(calls))) {
            line = line.trim();
            // Blank lines and lines starting with # are skipped.
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            System.out.println("> " + line);
            // Words are split on whitespace, so no argument can contain a space.
            String[] words = line.split("\\s+");
            String[] args = Arrays.copyOfRange(words, 1, words.length);
            // The last dot splits class from method, so the first word must contain a dot.
            int dot = words[0].lastIndexOf('.');
            Method method = find(Class.forName(words[0].substring(0, dot)), words[0].substring(dot + 1), args.length);
            // Invoked with a null target, so only static methods can be called.
            Object result = method.invoke(null, convert(method.getParameterTypes(), args));
            if (method.getReturnType() != void.class) {
                System.out.println("= " + result);
            }
            settle();
        }
    }

    private static Method find(Class<?> type, String name, int count) throws NoSuchMethodException {
        // Only the name and argument count pick the method. Among same-count overloads, whichever
        // getMethods lists first wins.
        for (Method method : type.getMethods()) {
            if (method.getName().equals(name) && method.getParameterCount() == count) {
                return method;
            }
        }
        throw new NoSuchMethodException(type.getName() + "." + name + " with " + count + " arguments");
    }

    private static Object[] convert(Class<?>[] types, String[] args) {
        Object[] values = new Object[args.length];
        for (int i = 0; i < args.length; i++) {
            Class<?> t = types[i];
            String a = args[i];
            // Only primitive int, long, float, double and boolean are converted; every other
            // parameter gets the raw string. Boolean.valueOf gives false for anything but "true",
            // in any case.
            values[i] = t == int.class ? Integer.valueOf(a) : t == long.class ? Long.valueOf(a)
                    : t == float.class ? Float.valueOf(a) : t == double.class ? Double.valueOf(a)
                    : t == boolean.class ? Boolean.valueOf(a) : a;
        }
        return values;
    }

    /** Runs the main looper until it and the AsyncTask pool are idle (the Unity stand-in prints what it hears). */
    private static void settle() throws InterruptedException {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        // The 10-second cap keeps a never-ending background task from hanging the run.
        long end = System.currentTimeMillis() + 10000;
        do {
            // The sleep gives pool threads time to pick up queued work before the counts are
            // checked.
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        } while ((pool.getActiveCount() > 0 || !pool.getQueue().isEmpty()) && System.currentTimeMillis() < end);
        // A last idle runs what tasks posted to the main looper just as they finished.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
