import com.adobe.fre.AirHost;
import com.adobe.fre.FREExtension;
import com.adobe.fre.FREObject;
import com.google.android.gms.analytics.GoogleAnalytics;

import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The example host: it plays AIR's part for one extension under Robolectric, Android's host here,
 * and prints each return value, status event, intent for another app and analytics hit, one a line.
 *
 * Usage: ExampleHost <FREExtension class> <step>...; a step is either a function call, "name arg...",
 * where an argument is an int, a double, true or false, [a,b] (an array of strings), @file (a
 * picture handed in as BitmapData), "text" or any other text (a string), or one of:
 * pictures=<folder> (adds its pictures to the media store, a bucket for each sub-folder),
 * tap=<view id>[:<position>], select=<spinner id>:<position>, back, result=ok[:<uri>],
 * result=cancel (answers another app's request for a result), grant, deny, deny-for-good,
 * launch=<activity class>[:<action>:<uri>] (Android starts an activity), png=<file> (the screen).
 */
public class ExampleHost {
    public static void main(String[] args) {
        System.setProperty("example.steps", String.join("\n", args));
        Result result = new JUnitCore().run(Run.class);
        for (Failure failure : result.getFailures()) System.err.println(failure.getTrace());
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    public static class Run {
        private AirHost host;
        private int events, started, hits;

        @Test
        public void run() throws Exception {
            String[] steps = System.getProperty("example.steps").split("\n");
            host = new AirHost(Class.forName(steps[0]).asSubclass(FREExtension.class));
            for (int i = 1; i < steps.length; i++) {
                System.out.println("> " + steps[i]);
                step(steps[i]);
                while (events < host.events.size()) System.out.println("event " + host.events.get(events++));
                while (started < host.started.size()) {
                    Intent intent = host.started.get(started++);
                    Intent inner = intent.getParcelableExtra(Intent.EXTRA_INTENT);
                    System.out.println("started " + intent.toUri(0) + (inner == null ? "" : " for " + inner.toUri(0)));
                }
                List<java.util.Map<String, String>> sent = GoogleAnalytics.getInstance(host.app).getHits();
                while (hits < sent.size()) System.out.println("hit " + sent.get(hits++));
            }
        }

        private void step(String step) throws Exception {
            String[] action = step.split("=", 2);
            String[] parts = action.length > 1 ? action[1].split(":", 3) : new String[0];
            switch (action[0]) {
                case "pictures": host.addPictures(new File(action[1])); return;
                case "tap":
                    if (parts.length > 1) host.tap(parts[0], Integer.parseInt(parts[1]));
                    else host.tap(parts[0]);
                    return;
                case "select": host.select(parts[0], Integer.parseInt(parts[1])); return;
                case "back": host.back(); return;
                case "result":
                    host.answer(parts[0].equals("ok"), action[1].startsWith("ok:") ? Uri.parse(action[1].substring(3)) : null);
                    return;
                case "grant": host.answerPermissions(true, false); return;
                case "deny": host.answerPermissions(false, false); return;
                case "deny-for-good": host.answerPermissions(false, true); return;
                case "launch":
                    Intent intent = new Intent();
                    if (parts.length > 2) intent.setAction("android.intent.action." + parts[1]);
                    if (parts.length > 2 && parts[1].equals("SEND")) {
                        intent.setType("image/*").putExtra(Intent.EXTRA_STREAM, Uri.parse(parts[2]));
                    } else if (parts.length > 2) {
                        intent.setDataAndType(Uri.parse(parts[2]), "image/*");
                    }
                    host.launch(Class.forName(parts[0]).asSubclass(android.app.Activity.class), intent);
                    return;
                case "png": host.writeScreen(new File(action[1])); return;
                default: call(step);
            }
        }

        private void call(String step) throws Exception {
            Matcher token = Pattern.compile("\"([^\"]*)\"|(\\S+)").matcher(step);
            token.find();
            String name = token.group(2);
            List<FREObject> args = new ArrayList<>();
            while (token.find()) {
                String word = token.group(2);
                if (word == null) args.add(FREObject.newObject(token.group(1)));
                else if (word.matches("-?\\d+")) args.add(FREObject.newObject(Integer.parseInt(word)));
                else if (word.matches("-?\\d*\\.\\d+")) args.add(FREObject.newObject(Double.parseDouble(word)));
                else if (word.equals("true") || word.equals("false")) args.add(FREObject.newObject(Boolean.parseBoolean(word)));
                else if (word.startsWith("[") && word.endsWith("]")) {
                    String items = word.substring(1, word.length() - 1);
                    args.add(AirHost.array(items.isEmpty() ? new String[0] : items.split(",")));
                } else if (word.startsWith("@")) args.add(AirHost.bitmapData(new File(word.substring(1))));
                else args.add(FREObject.newObject(word));
            }
            System.out.println("-> " + host.call(name, args.toArray(new FREObject[0])));
        }
    }
}
