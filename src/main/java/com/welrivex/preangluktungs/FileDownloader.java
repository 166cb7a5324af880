package com.welrivex.preangluktungs;

import android.app.IntentService;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.LocalBroadcastManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Copies FROM_URI to the file TO_PATH on its worker thread, one request after another: http and
 * https through HttpURLConnection, any other URI through the ContentResolver. Each broadcast
 * carries all the request's extras; DOWNLOADING, then PROGRESS, then one of DOWNLOADED,
 * CANCELLED or ERROR (with ERROR_MESSAGE). The CANCEL action stops the copy of its FROM_URI,
 * whether running or queued.
 */
public class FileDownloader extends IntentService {

    static final String ACTION_CANCEL = "com.example.preangluktungs.FileDownloader.action.CANCEL";
    private static final String BROADCAST = "com.example.preangluktungs.FileDownloader.broadcast.";
    private static final String EXTRA = "com.example.preangluktungs.extra.";

    /** URIs whose copy is to stop: added on the main thread, taken by the worker. */
    private final Set<String> cancelled = Collections.newSetFromMap(new ConcurrentHashMap<String, Boolean>());

    public FileDownloader() {
        super("FileDownloader");
    }

    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId) {
        if (intent != null && ACTION_CANCEL.equals(intent.getAction())) {
            cancelled.add(intent.getStringExtra(EXTRA + "FROM_URI"));
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(final Intent request) {
        final String fromUri = request.getStringExtra(EXTRA + "FROM_URI");
        if (ACTION_CANCEL.equals(request.getAction())) {
            // Queued behind the download it named, which has ended: nothing is left to stop.
            cancelled.remove(fromUri);
            return;
        }
        if (cancelled.remove(fromUri)) {
            send(reply(request, "CANCELLED"));
            return;
        }
        final File target = new File(request.getStringExtra(EXTRA + "TO_PATH"));
        send(reply(request, "DOWNLOADING"));
        try {
            long total = 0;
            final InputStream in;
            if (fromUri.startsWith("http://") || fromUri.startsWith("https://")) {
                final HttpURLConnection connection = (HttpURLConnection) new URL(fromUri).openConnection();
                connection.setRequestProperty("Accept", request.getStringExtra(EXTRA + "ACCEPT_HEADER"));
                if (connection.getResponseCode() / 100 != 2) {
                    throw new IOException("HTTP " + connection.getResponseCode() + " " + connection.getResponseMessage());
                }
                final String type = connection.getContentType();
                final ArrayList<String> unacceptable = request.getStringArrayListExtra(EXTRA + "UNACCEPTABLE_MIME_TYPES");
                if (type != null && unacceptable != null && unacceptable.contains(type.split(";")[0].trim().toLowerCase())) {
                    connection.disconnect();
                    throw new IOException("Unacceptable content type " + type);
                }
                total = Math.max(0, connection.getContentLength());
                in = connection.getInputStream();
            }
            else {
                in = getContentResolver().openInputStream(Uri.parse(fromUri));
            }
            if (!copy(in, target, request, total)) {
                target.delete();
                send(reply(request, "CANCELLED"));
                return;
            }
            send(reply(request, "DOWNLOADED"));
        }
        catch (IOException | RuntimeException e) {
            target.delete();
            send(reply(request, "ERROR").putExtra(EXTRA + "ERROR_MESSAGE", e.getMessage()));
        }
    }

    /**
     * Copies in to target, broadcasting PROGRESS at most twice a second.
     * @return false if the copy was cancelled.
     */
    private boolean copy(final InputStream in, final File target, final Intent request, final long total) throws IOException {
        final String fromUri = request.getStringExtra(EXTRA + "FROM_URI");
        try (InputStream input = in; OutputStream out = new FileOutputStream(target)) {
            final byte[] buffer = new byte[16384];
            long done = 0;
            long lastProgress = 0;
            for (int n = input.read(buffer); n >= 0; n = input.read(buffer)) {
                if (cancelled.remove(fromUri)) return false;
                out.write(buffer, 0, n);
                done += n;
                if (System.currentTimeMillis() - lastProgress >= 500) {
                    lastProgress = System.currentTimeMillis();
                    send(reply(request, "PROGRESS").putExtra(EXTRA + "PROGRESS_BYTES", done).putExtra(EXTRA + "TOTAL_BYTES", total));
                }
            }
        }
        return true;
    }

    private static Intent reply(final Intent request, final String event) {
        return new Intent(BROADCAST + event).addCategory(Intent.CATEGORY_DEFAULT).putExtras(request);
    }

    private void send(final Intent broadcast) {
        LocalBroadcastManager.getInstance(this).sendBroadcast(broadcast);
    }
}
