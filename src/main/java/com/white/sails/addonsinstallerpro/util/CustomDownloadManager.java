/*
 * Downloads one or two add-on packs over HTTP on a background thread and saves each as
 * "<name>.mcpack" under fixed behavior and resource pack folders on shared storage. start() uses
 * the two links to choose one of the three download methods. That method copies the body in 1 KB
 * chunks, checks the byte count and posts a Message whose arg1 is 1 for success or 2 for failure.
 * HandleMessage holds the manager weakly and passes the Message to statusMessage, which calls the
 * listener from setOnDownloadListener. getPermission is independent of the download path: it only
 * asks the user for storage write permission.
 */
package com.white.sails.addonsinstallerpro.util;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.white.sails.addonsinstallerpro.util.interfaces.OnDownloadListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;

public class CustomDownloadManager {
    /**
     * Passed to requestPermissions, so the activity's permission-result callback receives 777 as
     * its request code.
     */
    private static final int REQUEST_CODE_PERMISSION = 777;

    @SuppressLint("SdCardPath")
    private static final String BEHAVIORPATH = "/sdcard/games/com.mojang/behavior_packs/";
    @SuppressLint("SdCardPath")
    private static final String RESOURCEPATH = "/sdcard/games/com.mojang/resource_packs/";

    /**
     * Each link is a URL, "plug" or empty; mNameFile is the base name of the saved file in both
     * folders.
     */
    private String mBehaviorLink, mResourceLink, mNameFile;
    private OnDownloadListener onDownloadListener;
    private HandleMessage mHandler;

    /**
     * The no-argument Handler constructor binds to the current thread's Looper, so the manager
     * must be built on a thread that has one, and results are delivered on that thread.
     */
    public CustomDownloadManager(String mBehaviorLink, String mResourceLink, String mNameFile) {
        this.mBehaviorLink = mBehaviorLink;
        this.mResourceLink = mResourceLink;
        this.mNameFile = mNameFile;

        if (mHandler == null) {
            mHandler = new HandleMessage(this);
        } else {
            mHandler.setTarget(this);
        }
    }

    /**
     * Returns at once and does the network work on a new thread. A second call starts another
     * thread that writes to the same file names.
     */
    public void start() {
        new Thread(() -> {
            // Null links throw here; an IOException from any branch is reported as a failure
            // (arg1 = 2).
            try {
                // A link equal to "plug" marks a pack that is absent, so only the other one is downloaded
                if (!mBehaviorLink.equals("plug") && !mResourceLink.equals("plug")) {
                    // A link that is neither "plug" nor empty is needed on both sides; one empty
                    // link fails without touching the network.
                    if (!mBehaviorLink.equals("") && !mResourceLink.equals("")) {
                        downloadForThread(new URL(mBehaviorLink), new URL(mResourceLink));
                    } else {
                        Message msg = Message.obtain();
                        msg.arg1 = 2;
                        mHandler.sendMessage(msg);
                    }
                }
                // When both links are "plug", new URL("plug") below throws MalformedURLException,
                // an IOException, so the catch reports failure and the resource-plug check is
                // never reached.
                if (mBehaviorLink.equals("plug")) {
                    if (!mResourceLink.equals("")) {
                        onlyResourceDownload(new URL(mResourceLink));
                    } else {
                        Message msg = Message.obtain();
                        msg.arg1 = 2;
                        mHandler.sendMessage(msg);
                    }
                }
                if (mResourceLink.equals("plug")) {
                    if (!mBehaviorLink.equals("")) {
                        onlyBehaviorDownload(new URL(mBehaviorLink));
                    } else {
                        Message msg = Message.obtain();
                        msg.arg1 = 2;
                        mHandler.sendMessage(msg);
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
                Message msg = Message.obtain();
                msg.arg1 = 2;
                mHandler.sendMessage(msg);
            }
        }).start();
    }

    /**
     * Unlike downloadForThread, this does not check the response code. For a status of 400 or
     * above, HttpURLConnection.getInputStream throws, and start reports that as a failure.
     */
    private void onlyBehaviorDownload(URL behaviorLink) throws IOException {
        HttpURLConnection behaviorConnection;
        InputStream behaviorInputStream;
        OutputStream behaviorStream;

        // A failed mkdirs is not checked here; the FileOutputStream below then throws
        // FileNotFoundException, which is an IOException.
        File behaviorDirectory = new File(BEHAVIORPATH);
        if (!behaviorDirectory.exists()) {
            if (behaviorDirectory.mkdirs()) {
                Log.i("CustomDownloadManager", "downloadForThread: directory behavior was created");
            }
        }
        behaviorConnection = (HttpURLConnection) behaviorLink.openConnection();
        behaviorConnection.connect();

        // This is -1 when the server sends no length; the whole body then counts as complete.
        int summaryBehaviorSize = behaviorConnection.getContentLength();

        byte[] data = new byte[1024];
        
        long totalBehaviorCopy = 0;
        int countBehavior = 0;

        behaviorInputStream = behaviorConnection.getInputStream();
        // FileOutputStream truncates any existing file with this name, so a repeated download
        // replaces the old pack.
        behaviorStream = new FileOutputStream(behaviorDirectory.getPath() + "/" + mNameFile + ".mcpack");

        // A single Message is obtained and sent exactly once, from either branch of the
        // completeness check.
        Message message = Message.obtain();

        while ((countBehavior = behaviorInputStream.read(data)) != -1){
            totalBehaviorCopy += countBehavior;
            behaviorStream.write(data, 0, countBehavior);
            // Logs only when the running total hits the announced length exactly; with a length of
            // -1 it never logs.
            if (totalBehaviorCopy == summaryBehaviorSize) {
                Log.i("CustomDownloadManager", "downloadMethod: Behavior download complete. Bytes copy = " + totalBehaviorCopy + "sumary size from connection = " + summaryBehaviorSize);
            }
        }

        // Success requires the exact byte count the server announced, if it announced one. For
        // example, 5000 announced and 4096 copied means the partial file is removed and arg1 = 2 is
        // sent.
        if (isComplete(totalBehaviorCopy, summaryBehaviorSize)) {
            Log.i("CustomDownloadManager", "downloadMethod: All files downloaded successfully");
            message.arg1 = 1;
            mHandler.sendMessage(message);
        } else {

            File fileBehavior = new File(behaviorDirectory.getPath() + "/" + mNameFile + ".mcpack");

            if (fileBehavior.exists()) {
                if (fileBehavior.delete()) {
                    Log.i("CustomDownloadManager", "downloadMethod: Error behavior file was deleted");
                }
            }
            message.arg1 = 2;
            mHandler.sendMessage(message);
        }

        // The streams are closed after the result is posted, so the listener can run before they
        // are closed.
        behaviorInputStream.close();
        behaviorStream.close();

        behaviorConnection.disconnect();
    }

    /**
     * Mirrors onlyBehaviorDownload for the resource folder, including the missing status check and
     * the deletion of an incomplete file.
     */
    private void onlyResourceDownload(URL resourceLink) throws IOException {
        HttpURLConnection resourceConnection;
        InputStream resourceInputStream;
        OutputStream resourceStream;

        File resourceDirectory = new File(RESOURCEPATH);
        if (!resourceDirectory.exists()) {
            if (resourceDirectory.mkdirs()) {
                Log.i("CustomDownloadManager", "downloadForThread: directory resource was created");
            }
        }

        Message message = Message.obtain();

        resourceConnection = (HttpURLConnection) resourceLink.openConnection();
        resourceConnection.connect();

        int summaryResourceSize = resourceConnection.getContentLength();

        long totalResourceCopy = 0;
        int countResource = 0;

        byte[] data = new byte[1024];

        resourceInputStream = resourceConnection.getInputStream();
        resourceStream = new FileOutputStream(resourceDirectory.getPath() + "/" + mNameFile + ".mcpack");

        while ((countResource = resourceInputStream.read(data)) != -1){
            totalResourceCopy += countResource;
            resourceStream.write(data, 0, countResource);
            if (totalResourceCopy == summaryResourceSize) {
                Log.i("CustomDownloadManager", "downloadMethod: Resource download complete. Bytes copy = " + totalResourceCopy + "sumary size from connection = " + summaryResourceSize);
            }
        }

        if (isComplete(totalResourceCopy, summaryResourceSize)) {
            Log.i("CustomDownloadManager", "downloadMethod: All files downloaded successfully");
            message.arg1 = 1;
            mHandler.sendMessage(message);
        } else {

            File fileResource = new File(resourceDirectory.getPath() + "/" + mNameFile + ".mcpack");

            if (fileResource.exists()) {
                if (fileResource.delete()) {
                    Log.i("CustomDownloadManager", "downloadMethod: Error reource file was deleted");
                }
            }
            message.arg1 = 2;
            mHandler.sendMessage(message);
        }

        resourceStream.close();
        resourceInputStream.close();

        resourceConnection.disconnect();
    }

    /**
     * Both connections are opened and both status codes checked before anything is written. The
     * behavior body is then read in full before the resource body, each into its own folder under
     * the same file name.
     */
    private void downloadForThread(URL behaviorLink, URL resourceLink) throws IOException {
        HttpURLConnection behaviorConnection, resourceConnection;
        InputStream behaviorInputStream, resourceInputStream;
        OutputStream behaviorStream, resourceStream;

        File behaviorDirectory = new File(BEHAVIORPATH);
        if (!behaviorDirectory.exists()) {
            if (behaviorDirectory.mkdirs()) {
                Log.i("CustomDownloadManager", "downloadForThread: directory behavior was created");
            }
        }

        File resourceDirectory = new File(RESOURCEPATH);
        if (!resourceDirectory.exists()) {
            if (resourceDirectory.mkdirs()) {
                Log.i("CustomDownloadManager", "downloadForThread: directory resource was created");
            }
        }

        Message message = Message.obtain();

        behaviorConnection = (HttpURLConnection) behaviorLink.openConnection();
        behaviorConnection.connect();

        resourceConnection = (HttpURLConnection) resourceLink.openConnection();
        resourceConnection.connect();

        // The bodies are read only if both responses are 200.
        if (behaviorConnection.getResponseCode() == HttpURLConnection.HTTP_OK && resourceConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {

            long totalResourceCopy = 0, totalBehaviorCopy = 0;
            int countResource = 0, countBehavior = 0;

            int summaryResourceSize = resourceConnection.getContentLength();
            int summaryBehaviorSize = behaviorConnection.getContentLength();

            // One buffer serves both copies because the two loops run one after the other.
            byte[] data = new byte[1024];

            behaviorInputStream = behaviorConnection.getInputStream();
            resourceInputStream = resourceConnection.getInputStream();

            behaviorStream = new FileOutputStream(behaviorDirectory.getPath() + "/" + mNameFile + ".mcpack");
            resourceStream = new FileOutputStream(resourceDirectory.getPath() + "/" + mNameFile + ".mcpack");

            while ((countBehavior = behaviorInputStream.read(data)) != -1){
                totalBehaviorCopy += countBehavior;
                behaviorStream.write(data, 0, countBehavior);
                if (totalBehaviorCopy == summaryBehaviorSize) {
                    Log.i("CustomDownloadManager", "downloadMethod: Behavior download complete. Bytes copy = " + totalBehaviorCopy + "sumary size from connection = " + summaryBehaviorSize);
                }
            }

            // Runs only after the behavior stream reaches end of stream, so a slow first body also
            // delays the second.
            while ((countResource = resourceInputStream.read(data)) != -1){
                totalResourceCopy += countResource;
                resourceStream.write(data, 0, countResource);
                if (totalResourceCopy == summaryResourceSize) {
                    Log.i("CustomDownloadManager", "downloadMethod: Resource download complete. Bytes copy = " + totalResourceCopy + "sumary size from connection = " + summaryResourceSize);
                }
            }

            // Both counts must match where a length was sent; if either misses, both files are
            // deleted so no half-installed pair is left behind.
            if (isComplete(totalResourceCopy, summaryResourceSize) && isComplete(totalBehaviorCopy, summaryBehaviorSize)) {
                Log.i("CustomDownloadManager", "downloadMethod: All files downloaded successfully");
                message.arg1 = 1;
                mHandler.sendMessage(message);
            } else {

                File fileResource = new File(resourceDirectory.getPath() + "/" + mNameFile + ".mcpack");
                File fileBehavior = new File(behaviorDirectory.getPath() + "/" + mNameFile + ".mcpack");

                if (fileResource.exists()) {
                    if (fileResource.delete()) {
                        Log.i("CustomDownloadManager", "downloadMethod: Error reource file was deleted");
                    }
                }

                if (fileBehavior.exists()) {
                    if (fileBehavior.delete()) {
                        Log.i("CustomDownloadManager", "downloadMethod: Error behavior file was deleted");
                    }
                }
                message.arg1 = 2;
                mHandler.sendMessage(message);
            }

            // Streams exist only in this branch; the non-200 branch below never opens them.
            behaviorInputStream.close();
            behaviorStream.close();

            behaviorConnection.disconnect();

            resourceStream.close();
            resourceInputStream.close();

            resourceConnection.disconnect();

        } else {

            // A response other than 200: the download failed.
            if (behaviorConnection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                behaviorConnection.getResponseCode();

                behaviorConnection.getResponseMessage();
            } else {
                resourceConnection.getResponseCode();

                resourceConnection.getResponseMessage();
            }
            // Reached when either status is not 200; no pack file was created, though the folders
            // above may have been.
            message.arg1 = 2;
            mHandler.sendMessage(message);
        }
    }

    /**
     * A pack is complete when the copied bytes match the length the server announced; a length of
     * -1 means none was sent, and the whole body then counts as complete.
     */
    private static boolean isComplete(long copied, int announced) {
        return announced == -1 || copied == announced;
    }

    /**
     * Does nothing if the permission is already granted. Otherwise it shows an explanatory dialog
     * first when the platform advises a rationale, or requests the permission directly. It does
     * not wait for the answer, and start() does not check the permission.
     */
    public void getPermission(Activity activity) {
        int checkPermission = ContextCompat.checkSelfPermission(activity,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);

        if (checkPermission == PackageManager.PERMISSION_DENIED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                new AlertDialog.Builder(activity)
                        .setTitle("Why needed permission?")
                        .setMessage("Permission is required to install addon correctly.")
                        .setNegativeButton("Cancle", (dialog, which) -> dialog.dismiss())
                        .setPositiveButton("OK", (dialog, which) -> {
                            ActivityCompat.requestPermissions(activity,
                                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                    REQUEST_CODE_PERMISSION);
                        })
                        .create()
                        .show();
            } else {
                ActivityCompat.requestPermissions(activity,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        REQUEST_CODE_PERMISSION);
            }
        }
    }

    // arg1: 1 means success, 2 means failure
    private void statusMessage(Message msg) {
        // Runs on the handler's thread. Only arg1 values 1 and 2 are acted on, and a missing
        // listener drops the result.
        if (msg.arg1 == 1) {
            if (onDownloadListener != null)
                onDownloadListener.onComplete(true);
        }
        if (msg.arg1 == 2) {
            if (onDownloadListener != null)
                onDownloadListener.onComplete(false);
        }
    }

    /**
     * The listener is read when each result is delivered, so it may be set after start() as long
     * as that happens before the Message is handled.
     */
    public void setOnDownloadListener(OnDownloadListener listener) {
        onDownloadListener = listener;
    }

    /**
     * A static class with a weak reference, so queued messages do not keep the manager reachable.
     */
    public static class HandleMessage extends Handler {
        private WeakReference<CustomDownloadManager> weakReference;

        HandleMessage(CustomDownloadManager manager) {
            weakReference = new WeakReference<>(manager);
        }

        /**
         * Points the handler at another manager; later results go to that manager's listener.
         */
        void setTarget(CustomDownloadManager manager) {
            weakReference.clear();
            weakReference = new WeakReference<>(manager);
        }

        @Override
        public void handleMessage(Message msg) {
            // get() returns null once the manager is collected; the result then has no listener.
            CustomDownloadManager manager = weakReference.get();
            if (manager != null) manager.statusMessage(msg);
        }
    }

}
