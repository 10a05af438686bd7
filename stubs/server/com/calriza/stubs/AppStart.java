/*
 * Drives the launch by hand. AsyncTasks are queued instead of run. Each step runs one main-looper
 * task, or the oldest queued task once the looper is idle, and prints the launcher's texts
 * whenever they change, until the launcher starts another activity. That intent builds the game
 * activity. The SDK is then initialised on it, and its callback starts the login on success. The
 * run polls up to 500 times, 20 ms apart, for the started login screen and prints it before
 * stopping the three servers.
 */
package com.calriza.stubs;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.Signature;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calriza.downloader.SampleDownloaderActivity;
import com.calriza.raiseofheroes.AppActivity;
import com.lanrevan.stubs.PaymentServer;
import com.weltario.play.support.NutsGameSDK;
import com.weltario.stubs.GameApiServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start (not a test): runs the app under Robolectric from its launcher activity, with the
 * OBB file server, the game API server and the payment server stand-ins on 127.0.0.1, and prints what
 * each screen shows. Run with: mvn -B test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        File dir = Files.createTempDirectory("obb").toFile();
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(
                new File(dir, "main.5.com.calriza.raiseofheroes.vnth2.obb")))) {
            for (String name : new String[]{"scenes/intro.dat", "sounds/theme.dat", "textures/heroes.dat"}) {
                zip.putNextEntry(new ZipEntry(name));
                byte[] data = new byte[200000];
                new Random(name.hashCode()).nextBytes(data);
                zip.write(data);
                zip.closeEntry();
            }
        }
        ObbFileServer obb = new ObbFileServer();
        System.setProperty("obb.url", obb.start(dir));
        GameApiServer api = new GameApiServer();
        System.setProperty("nuts.api.url", api.start());
        PaymentServer pay = new PaymentServer();
        System.setProperty("lanrevan.api.url", pay.start());

        // AsyncTasks run one at a time here, so each progress step shows
        List<Runnable> tasks = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(tasks::add);
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        Activity launcher = Robolectric.buildActivity(SampleDownloaderActivity.class).setup().get();
        String last = "";
        Intent next = null;
        while (next == null && (!looper.isIdle() || !tasks.isEmpty())) {
            if (looper.isIdle()) {
                tasks.remove(0).run();
            } else {
                looper.runOneTask();
            }
            String screen = screen(launcher);
            if (!screen.equals(last)) {
                System.out.println("[SampleDownloaderActivity] " + screen);
                last = screen;
            }
            next = shadowOf(launcher).getNextStartedActivity();
        }
        Activity game = Robolectric.buildActivity(AppActivity.class, next).setup().get();
        System.out.println("[AppActivity] " + screen(game));

        // What the game does next: start the SDK and log in (Robolectric's package has no signature).
        shadowOf(game.getPackageManager()).getInternalMutablePackageInfo(game.getPackageName()).signatures =
                new Signature[]{new Signature("01")};
        NutsGameSDK.setNutsInitCallback(ok -> {
            System.out.println("[game] SDK ready: " + ok);
            if (ok) NutsGameSDK.startNutsLogin(game, bundle -> System.out.println("[game] logged in " + bundle));
        });
        NutsGameSDK.SDKInitialize(game, "10001", "app-key", "en");
        Intent login = null;
        for (int i = 0; i < 500 && (login = shadowOf(game).getNextStartedActivity()) == null; i++) {
            looper.idle();
            Thread.sleep(20);
        }
        if (login != null) {
            Activity screen = Robolectric.buildActivity(Class.forName(login.getComponent().getClassName())
                    .asSubclass(Activity.class), login).setup().get();
            System.out.println("[" + screen.getClass().getSimpleName() + "] " + screen(screen));
        }
        obb.stop();
        api.stop();
        pay.stop();
    }

    /** The texts of the shown views, in layout order. */
    private static String screen(Activity activity) {
        StringBuilder out = new StringBuilder();
        texts(activity.getWindow().getDecorView(), out);
        return out.toString().trim();
    }

    private static void texts(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(" | ").append(((TextView) view).getText().toString().replace('\n', ' '));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
