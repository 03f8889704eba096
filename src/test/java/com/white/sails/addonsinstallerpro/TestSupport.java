package com.white.sails.addonsinstallerpro;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Test helpers: an HTTP server inside the test JVM that serves the files that tests write (the
 * app reads its host from the addons.host property), and waiting on the main looper.
 */
public final class TestSupport {
    public static final String FULL_LIST = "/101c34761689c58652ba";
    public static final String NEW_LIST = "/e7b5552252c1fa1a5059";

    private TestSupport() {
    }

    /** Starts the server once per JVM; each Robolectric sandbox finds it through the properties. */
    public static synchronized String host() {
        if (System.getProperty("addons.test.root") == null) {
            try {
                File root = Files.createTempDirectory("addons-server").toFile();
                HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
                server.createContext("/", exchange -> {
                    File file = new File(root, exchange.getRequestURI().getPath());
                    byte[] body = file.isFile() ? Files.readAllBytes(file.toPath()) : "Not found".getBytes(StandardCharsets.UTF_8);
                    // A file whose name starts with "chunked" is sent without a length.
                    exchange.sendResponseHeaders(file.isFile() ? 200 : 404, file.getName().startsWith("chunked") ? 0 : body.length);
                    try (OutputStream out = exchange.getResponseBody()) {
                        out.write(body);
                    }
                });
                server.start();
                System.setProperty("addons.host", "http://127.0.0.1:" + server.getAddress().getPort());
                System.setProperty("addons.test.root", root.getPath());
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return System.getProperty("addons.host");
    }

    public static void serve(String path, byte[] body) {
        host();
        File file = new File(System.getProperty("addons.test.root"), path);
        try {
            file.getParentFile().mkdirs();
            Files.write(file.toPath(), body);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** An addon as the server lists it; a null value leaves its key out. */
    public static JSONObject addon(String id, String name, String description, String linkB, String linkR) {
        try {
            return new JSONObject().put("id", id).put("addonname", name).put("addonimageurl", host() + "/images/" + id + ".png")
                    .put("addondiscription", description).put("addonLinkB", linkB).put("addonLinkR", linkR);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public static void serveList(String path, JSONObject... addons) {
        JSONArray list = new JSONArray();
        for (JSONObject addon : addons) list.put(addon);
        try {
            serve(path, new JSONObject().put("addonlist", list).toString().getBytes(StandardCharsets.UTF_8));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Runs the main looper, its clock moving 10 ms a turn (frames, animations, timers), until the
     * condition holds, while background threads do their work.
     */
    public static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("Timed out waiting for " + what);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /**
     * Forgets the snackbar that an earlier test left showing: the material library's manager is a
     * singleton that outlives each test's looper, so that bar would never finish hiding.
     */
    public static void forgetSnackbars() {
        try {
            Field manager = Class.forName("com.google.android.material.snackbar.SnackbarManager").getDeclaredField("snackbarManager");
            manager.setAccessible(true);
            manager.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The texts of the snackbars that the activity shows. */
    public static List<String> snackbars(Activity activity) {
        return texts(activity.getWindow().getDecorView(), com.google.android.material.R.id.snackbar_text);
    }

    /** Sets the device's network (null: none) and sends the connectivity broadcast. */
    public static void network(NetworkInfo networkInfo) {
        Context context = RuntimeEnvironment.getApplication();
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(networkInfo);
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The texts of the TextViews with this id under the view, in layout order. */
    public static List<String> texts(View root, int id) {
        List<String> texts = new ArrayList<>();
        collect(root, id, texts);
        return texts;
    }

    private static void collect(View view, int id, List<String> texts) {
        if (view.getId() == id && view instanceof TextView) texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), id, texts);
        }
    }
}
