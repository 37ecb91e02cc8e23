// Stand-in for the Adobe AIR runtime as the host of an extension, on Android as Robolectric plays it.
// It loads an FREExtension, binds its context to the activity AIR runs in, calls its functions by
// name and collects their status events. It also plays the device and the person: it starts each
// activity that the code starts, taps views, presses back, answers other apps (the system camera,
// a chooser, the permission dialog) and adds pictures to the media store stand-in.
package com.adobe.fre;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import device.MediaStoreProvider;

public class AirHost {
    public final Application app = RuntimeEnvironment.getApplication();
    public final FREContext context;
    /** Each status event as "code/level", in the order the code sent them. */
    public final List<String> events = new ArrayList<>();
    /** Intents for other apps: the system camera, a chooser, a share or view target. */
    public final List<Intent> started = new ArrayList<>();
    private final List<ActivityController<? extends Activity>> activities = new ArrayList<>();
    private final List<Activity> requesters = new ArrayList<>();

    public AirHost(Class<? extends FREExtension> extensionClass) throws Exception {
        setUpDevice();
        activities.add(Robolectric.buildActivity(Activity.class).setup());
        FREExtension extension = extensionClass.getDeclaredConstructor().newInstance();
        extension.initialize();
        context = extension.createContext("");
        context.activity = activities.get(0).get();
        context.host = this;
    }

    /** A phone with mounted storage, a back camera, a camera app, a picture picker and a media store. */
    private void setUpDevice() throws IOException {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        File sdcard = new File(System.getProperty("java.io.tmpdir"), "sdcard-" + ProcessHandle.current().pid());
        deleteTree(sdcard);
        new File(sdcard, Environment.DIRECTORY_DCIM).mkdirs();
        new File(sdcard, Environment.DIRECTORY_PICTURES).mkdirs();
        ShadowEnvironment.setExternalStorageDirectory(sdcard.toPath());
        ShadowEnvironment.setExternalStoragePublicDirectory(sdcard.toPath());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);

        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        memory.totalMem = 2L << 30;
        memory.availMem = 1L << 30;
        memory.threshold = 128L << 20;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);

        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        back.orientation = 90;
        ShadowCamera.addCameraInfo(0, back);
        PackageManager packageManager = app.getPackageManager();
        shadowOf(packageManager).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        addApp(new ComponentName("com.android.camera", "com.android.camera.Camera"),
                MediaStore.ACTION_IMAGE_CAPTURE, null);
        addApp(new ComponentName("com.android.documentsui", "com.android.documentsui.PickActivity"),
                Intent.ACTION_GET_CONTENT, "image/*");

        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
    }

    private void addApp(ComponentName component, String action, String type) throws IOException {
        IntentFilter filter = new IntentFilter(action);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        try {
            if (type != null) filter.addDataType(type);
        } catch (IntentFilter.MalformedMimeTypeException e) {
            throw new IOException(e);
        }
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(component);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(component, filter);
    }

    private static void deleteTree(File file) {
        File[] children = file.listFiles();
        if (children != null) for (File child : children) deleteTree(child);
        file.delete();
    }

    public static FREArray array(String... items) throws FREWrongThreadException {
        FREObject[] objects = new FREObject[items.length];
        for (int i = 0; i < items.length; i++) objects[i] = FREObject.newObject(items[i]);
        return new FREArray(objects);
    }

    /** The pixels of a picture file as AIR hands a BitmapData in: B, G, R, A for each pixel. */
    public static FREBitmapData bitmapData(File picture) throws IOException {
        Bitmap bitmap = BitmapFactory.decodeFile(picture.getPath());
        if (bitmap == null) throw new IOException("not a picture: " + picture);
        ByteBuffer bits = ByteBuffer.allocate(bitmap.getByteCount());
        bitmap.copyPixelsToBuffer(bits);
        for (int i = 0; i < bits.capacity(); i += 4) {
            byte red = bits.get(i);
            bits.put(i, bits.get(i + 2));
            bits.put(i + 2, red);
        }
        return new FREBitmapData(bitmap.getWidth(), bitmap.getHeight(), bits);
    }

    /** Calls a function by the name the context gives it, as ActionScript's context.call does. */
    public FREObject call(String name, FREObject... args) {
        FREFunction function = context.getFunctions().get(name);
        if (function == null) throw new IllegalArgumentException("no function " + name);
        FREObject result = function.call(context, args);
        idle();
        return result;
    }

    void onStatusEvent(String code, String level) {
        events.add(code + "/" + level);
    }

    public String lastEvent() {
        return events.isEmpty() ? null : events.get(events.size() - 1);
    }

    /** Runs what is due on the main thread and starts each activity that was started meanwhile. */
    public void idle() {
        for (int round = 0; round < 50; round++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next == null) break;
            Class<?> type = null;
            try {
                if (next.getComponent() != null) type = Class.forName(next.getComponent().getClassName());
            } catch (ClassNotFoundException e) {
                type = null;
            }
            if (type != null && Activity.class.isAssignableFrom(type)) {
                launch(type.asSubclass(Activity.class), next);
            } else {
                started.add(next);
                requesters.add(top());
            }
        }
        for (int i = activities.size() - 1; i > 0; i--) {
            if (activities.get(i).get().isFinishing()) activities.remove(i).pause().stop().destroy();
        }
    }

    /** Starts one of the app's activities as Android does, with the intent it was started with. */
    public <T extends Activity> T launch(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent);
        activities.add(controller);
        controller.setup();
        idle();
        return controller.get();
    }

    /** The activity in front. */
    public Activity top() {
        return activities.get(activities.size() - 1).get();
    }

    public View view(String idName) {
        return top().findViewById(context.getResourceId("id." + idName));
    }

    public void back() {
        top().onBackPressed();
        idle();
    }

    public void tap(String idName) {
        view(idName).performClick();
        idle();
    }

    /** Taps the item at position of a list or grid. */
    public void tap(String idName, int position) {
        AdapterView<?> list = (AdapterView<?>) view(idName);
        View item = list.getChildAt(position - list.getFirstVisiblePosition());
        if (item == null) item = list.getAdapter().getView(position, null, list);
        list.performItemClick(item, position, list.getItemIdAtPosition(position));
        idle();
    }

    /** Chooses the entry at position of a spinner. */
    public void select(String idName, int position) {
        ((AdapterView<?>) view(idName)).setSelection(position);
        idle();
    }

    /**
     * Answers the last request that an activity made to another app for a result: with OK, the
     * system camera first writes a JPEG to the request's EXTRA_OUTPUT, and data, if any, is the
     * picked item.
     */
    public void answer(boolean ok, Uri data) throws IOException {
        int last = started.size() - 1;
        Intent request = started.get(last);
        Activity requester = requesters.get(last);
        Uri output = request.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        if (ok && output != null) {
            Bitmap picture = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
            picture.eraseColor(Color.rgb(40, 120, 200));
            try (OutputStream out = app.getContentResolver().openOutputStream(output)) {
                picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
        }
        Intent result = data == null ? null : new Intent().setData(data);
        shadowOf(requester).receiveResult(request, ok ? Activity.RESULT_OK : Activity.RESULT_CANCELED, result);
        idle();
    }

    /** Answers the permission dialog: grant, deny, or deny for good ("don't ask again"). */
    public void answerPermissions(boolean grant, boolean forGood) {
        Activity activity = top();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        int[] results = new int[request.requestedPermissions.length];
        if (grant) {
            shadowOf(app).grantPermissions(request.requestedPermissions);
        } else {
            shadowOf(app).denyPermissions(request.requestedPermissions);
            Arrays.fill(results, PackageManager.PERMISSION_DENIED);
            for (String permission : request.requestedPermissions) {
                shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(permission, !forGood);
            }
        }
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        idle();
    }

    /** Adds the pictures of each sub-folder to the media store; each sub-folder is a bucket. */
    public void addPictures(File folder) {
        File[] buckets = folder.listFiles(File::isDirectory);
        if (buckets == null) return;
        Arrays.sort(buckets);
        for (File bucket : buckets) {
            File[] pictures = bucket.listFiles(File::isFile);
            Arrays.sort(pictures);
            for (File picture : pictures) addPicture(picture);
        }
    }

    /** Puts one picture file into the media store, as the media scanner would; gives its row. */
    public Uri addPicture(File picture) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DATA, picture.getAbsolutePath());
        return app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }

    /** Writes what the activity in front shows to a PNG file. */
    public void writeScreen(File png) throws IOException {
        View root = top().getWindow().getDecorView();
        Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(screen));
        try (OutputStream out = new FileOutputStream(png)) {
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
