package com.weltador.game.fantasy;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.InputStreamReader;

/**
 * The start command: starts the app on a Robolectric device and plays Unity's part, reading one
 * line at a time from the file that the launcher.input property or the first argument names, or
 * else from standard input. A JSON line is
 * a Unity command; "wait N" lets N seconds pass; "tap TEXT", "type HINT TEXT" and "back" are the
 * touch screen and back key; "style NAME" sets the login style the server stand-in sends; "server
 * stop" stops it. Not a test: its name keeps it out of mvn test.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

    public static void main(String[] args) {
        if (args.length > 0) {
            System.setProperty("launcher.input", args[0]);
        }
        Result result = new JUnitCore().run(Launcher.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        String file = System.getProperty("launcher.input");
        Device device = Device.start(true);
        try (BufferedReader in = new BufferedReader(file != null ? new FileReader(file) : new InputStreamReader(System.in))) {
            String line;
            while ((line = in.readLine()) != null) {
                line = line.trim();
                if (line.isEmpty() || line.startsWith("#")) {
                    continue;
                }
                System.out.println("> " + line);
                if (line.startsWith("{")) {
                    device.command(line);
                } else if (line.startsWith("wait ")) {
                    device.waitSeconds(Double.parseDouble(line.substring(5)));
                } else if (line.startsWith("tap ")) {
                    device.tap(line.substring(4));
                } else if (line.startsWith("type ")) {
                    type(device, line.substring(5));
                } else if (line.equals("back")) {
                    device.back();
                } else if (line.startsWith("style ")) {
                    device.server.styleVersion = line.substring(6);
                } else if (line.equals("server stop")) {
                    device.server.stop();
                } else {
                    System.out.println("unknown line: " + line);
                }
                for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
                    if (item.tag.equals("FirebaseAnalytics") || item.tag.equals("AppsFlyer") || item.tag.equals("AIHelp")) {
                        System.out.println("log " + item.tag + ": " + item.msg);
                    }
                }
                ShadowLog.clear();
            }
        } finally {
            device.stop();
        }
    }

    /** "HINT TEXT", where the hint may hold spaces: the first split whose hint is shown. */
    private static void type(Device device, String hintAndText) {
        for (int i = hintAndText.indexOf(' '); i > 0; i = hintAndText.indexOf(' ', i + 1)) {
            try {
                device.type(hintAndText.substring(0, i), hintAndText.substring(i + 1));
                return;
            } catch (AssertionError e) {
                // not this split
            }
        }
        throw new AssertionError("no field for " + hintAndText);
    }
}
