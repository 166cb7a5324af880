/*
 * Tests AudioCacheService under Robolectric against a local HTTP server on a free port. The server
 * counts each request and answers with fixed bytes, but gives a 404 for paths starting "/missing",
 * an HTML content type for ".html" paths, and holds back a second write for "/slow" paths. Each
 * test sends commands through onStartCommand or calls the service directly. It then drives
 * runUntil, which starts the helper services the app asked for and idles the main looper, until
 * the broadcast it expects lands in received. tearDown releases any held response and destroys
 * every controller.
 */
package com.welrivex.preangluktungs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.support.v4.content.LocalBroadcastManager;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileInputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class AudioCacheServiceTest {

    /**
     * Prefixes joined to a verb or event name: commands are built as ACTION plus a verb, and the
     * receiver in setUp listens for BROADCAST plus each of its seven events.
     */
    private static final String ACTION = "com.example.preangluktungs.AudioCache.action.";
    private static final String BROADCAST = "com.example.preangluktungs.AudioCache.broadcast.";
    private static final String EXTRA = "com.example.preangluktungs.extra.";
    /**
     * The body the server sends; stored files are compared with it byte for byte, and a /slow
     * response sends it twice.
     */
    private static final byte[] AUDIO = "RIFF-some-audio-bytes".getBytes();

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Every broadcast the local receiver got, in arrival order; await and find search it from an
     * index, so an earlier broadcast of the same event is not matched again.
     */
    private final List<Intent> received = new ArrayList<>();
    /**
     * One controller per helper service class name, created the first time runUntil meets an
     * intent for that class and reused after, so repeated starts reach the same instance.
     */
    private final Map<String, ServiceController<? extends Service>> helpers = new HashMap<>();
    /**
     * Counts requests to the server, so a test can show that a cached item was not fetched a
     * second time.
     */
    private final AtomicInteger fetches = new AtomicInteger();
    /**
     * Holds a /slow response after its first write until counted down, for at most ten seconds.
     */
    private final CountDownLatch release = new CountDownLatch(1);
    /**
     * Controllers of every AudioCacheService built here, for tearDown;
     * savedCacheLoadsBackInANewInstance removes and destroys the first to stand for a restart.
     */
    private final List<ServiceController<AudioCacheService>> services = new ArrayList<>();
    private HttpServer server;
    private AudioCacheService service;

    @Before
    public void setUp() throws Exception {
        // Both are static and would outlive the test.
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
        ReflectionHelpers.setStaticField(AudioCacheService.class, "cacheMaps", null);
        // Port 0 lets the system pick a free port, which url() reads back.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            final String path = exchange.getRequestURI().getPath();
            fetches.incrementAndGet();
            // The HTML type lets a test serve a page instead of audio;
            // failedDownloadsEndInErrorWithMessage expects "text/html" in the error message.
            exchange.getResponseHeaders().set("Content-Type", path.endsWith(".html") ? "text/html; charset=utf-8" : "audio/wav");
            // A response length of 0 sends the body chunked, so no size is needed up front and a
            // /slow body can go out in two parts.
            exchange.sendResponseHeaders(path.startsWith("/missing") ? 404 : 200, 0);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(AUDIO);
                // The first part is flushed so the client sees data arrive, then the handler waits
                // on release, which keeps the download running while
                // cancelDownloadStopsARunningDownload cancels it.
                if (path.startsWith("/slow")) {
                    out.flush();
                    release.await(10, TimeUnit.SECONDS);
                    out.write(AUDIO);
                }
            }
            catch (InterruptedException e) {
                // Rethrown unchecked because the handler may only throw IOException.
                throw new RuntimeException(e);
            }
        });
        server.start();
        final IntentFilter filter = new IntentFilter();
        // A filter matches only if it lists every category the intent carries, so broadcasts
        // carrying the default category still match.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        for (String event : Arrays.asList("DOWNLOADING", "DOWNLOADED", "ALREADY_IN_CACHE", "DELETED", "LOADED", "SAVED", "ERROR")) {
            filter.addAction(BROADCAST + event);
        }
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(final Context context, final Intent intent) {
                received.add(intent);
            }
        }, filter);
        service = newService();
    }

    @After
    public void tearDown() {
        // Counted down first, so a /slow handler still waiting returns before the server stops.
        release.countDown();
        for (ServiceController<?> controller : helpers.values()) controller.destroy();
        for (ServiceController<?> controller : services) controller.destroy();
        server.stop(0);
    }

    /**
     * create runs onCreate but sends no start command; commands come later through command().
     */
    private AudioCacheService newService() {
        final ServiceController<AudioCacheService> controller = Robolectric.buildService(AudioCacheService.class).create();
        services.add(controller);
        return controller.get();
    }

    private String url(final String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    /**
     * Calls onStartCommand directly with flags 0 and start id 1, so this instance handles the
     * intent without passing through Robolectric's started-service list.
     */
    private void command(final AudioCacheService target, final Intent intent) {
        target.onStartCommand(intent, 0, 1);
    }

    private Intent download(final String uri) {
        return new Intent(ACTION + "DOWNLOAD").putExtra(EXTRA + "FROM_URI", uri);
    }

    /**
     * Runs the helper services the app started, one instance of each, and the main looper, until
     * done holds.
     */
    private void runUntil(final BooleanSupplier done) throws Exception {
        // Polls for up to ten seconds, sleeping 5 ms between rounds so download threads can
        // progress; each round drains the started services, idles the main looper, then checks
        // done.
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(5)) {
            // getNextStartedService removes each intent it returns, so each pending start is
            // handled once.
            for (Intent next = shadowOf(app).getNextStartedService(); next != null; next = shadowOf(app).getNextStartedService()) {
                final String name = next.getComponent().getClassName();
                if (!helpers.containsKey(name)) {
                    // Built by class name from the intent's component, so any helper service the
                    // app starts can run without being named in this test.
                    helpers.put(name, Robolectric.buildService(Class.forName(name).asSubclass(Service.class)).create());
                }
                helpers.get(name).get().onStartCommand(next, 0, 1);
            }
            // Idling the main looper delivers posted work, including the local broadcasts that
            // fill received.
            ShadowLooper.idleMainLooper();
            if (done.getAsBoolean()) return;
        }
        throw new AssertionError("timed out");
    }

    /** Waits for the next AudioCache broadcast of event and returns it. */
    private Intent await(final String event) throws Exception {
        // Only broadcasts that arrive after this point count, so a second await of the same event
        // waits for a new one.
        final int from = received.size();
        runUntil(() -> find(event, from) != null);
        return find(event, from);
    }

    private Intent find(final String event, final int from) {
        // Returns the first matching broadcast at or after from, or null.
        for (Intent intent : received.subList(from, received.size())) {
            if (intent.getAction().equals(BROADCAST + event)) return intent;
        }
        return null;
    }

    /** The helpers' own foreground notifications stay: Robolectric does not destroy stopped services. */
    private boolean noNotification() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(R.id.audio_download_notification) == null;
    }

    @Test
    public void downloadOfHttpUriIsStoredThenAnsweredFromCache() throws Exception {
        final String uri = url("/song.wav");
        command(service, download(uri));
        assertEquals(uri, await("DOWNLOADED").getStringExtra(EXTRA + "FROM_URI"));
        // Searched from 0, so DOWNLOADING is found whether it arrived before or after await's
        // starting index.
        assertNotNull(find("DOWNLOADING", 0));
        final String path = service.getFilePath(uri);
        assertEquals(service.getCacheDirectory(), new File(path).getParent());
        assertTrue(Arrays.equals(AUDIO, Files.readAllBytes(new File(path).toPath())));
        assertTrue(service.isStored(uri));
        assertEquals(CacheItem.State.DOWNLOADED, service.getCacheItem(uri).state);
        assertTrue(noNotification());

        // A second request for the same uri is answered with ALREADY_IN_CACHE and the stored path,
        // and fetches stays at 1, so the server was not asked again.
        command(service, download(uri));
        assertEquals(path, await("ALREADY_IN_CACHE").getStringExtra(EXTRA + "TO_PATH"));
        assertEquals(1, fetches.get());
        assertTrue(noNotification());
    }

    @Test
    public void downloadOfResourceUriCopiesTheRawFile() throws Exception {
        final String uri = "android.resource://com.welrivex.preangluktungs/raw/tone_1";
        command(service, download(uri));
        final String path = await("DOWNLOADED").getStringExtra(EXTRA + "TO_PATH");
        assertTrue(Arrays.equals(Files.readAllBytes(new File("src/main/res/raw/tone_1.wav").toPath()),
                Files.readAllBytes(new File(path).toPath())));
        assertTrue(service.isStored(uri));
    }

    @Test
    public void autoplayIntentIsSentOnceTheFileIsThere() throws Exception {
        // An immutable broadcast PendingIntent; counting the test.PLAY broadcasts afterwards shows
        // the service sent it exactly once.
        final PendingIntent play = PendingIntent.getBroadcast(app, 0, new Intent("test.PLAY"), PendingIntent.FLAG_IMMUTABLE);
        command(service, download(url("/auto.wav")).putExtra(EXTRA + "AUTOPLAY", true).putExtra(EXTRA + "AUTOPLAY_INTENT", play));
        await("DOWNLOADED");
        int sent = 0;
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if ("test.PLAY".equals(intent.getAction())) sent++;
        }
        assertEquals(1, sent);
    }

    @Test
    public void failedDownloadsEndInErrorWithMessage() throws Exception {
        // Two faults in turn, a 404 status and an HTML content type. Each must broadcast an ERROR
        // whose message contains the status or the type, and must leave the item in ERROR and not
        // stored. Because await starts from the current size, the second pass waits for its own
        // ERROR.
        for (String[] fault : new String[][] {{"/missing.wav", "404"}, {"/page.html", "text/html"}}) {
            final String uri = url(fault[0]);
            command(service, download(uri));
            final Intent error = await("ERROR");
            assertEquals(uri, error.getStringExtra(EXTRA + "FILE"));
            assertTrue(error.getStringExtra(EXTRA + "ERROR_MESSAGE").contains(fault[1]));
            assertEquals(CacheItem.State.ERROR, service.getCacheItem(uri).state);
            assertFalse(service.isStored(uri));
        }
        assertTrue(noNotification());
    }

    @Test
    public void cancelDownloadStopsARunningDownload() throws Exception {
        final String uri = url("/slow.wav");
        command(service, download(uri));
        await("DOWNLOADING");
        service.cancelDownload(uri);
        // Delivers any service intents the cancel started while the /slow response is still held.
        runUntil(() -> shadowOf(app).peekNextStartedService() == null);
        // Only now is the response released, so the cancel came mid-transfer; the item must end
        // CANCELLED, with no file and no DOWNLOADED broadcast.
        release.countDown();
        runUntil(() -> service.getCacheItem(uri).state == CacheItem.State.CANCELLED);
        assertFalse(new File(service.getFilePath(uri)).exists());
        assertNull(find("DOWNLOADED", 0));
        assertTrue(noNotification());
    }

    @Test
    public void deleteRemovesTheStoredFile() throws Exception {
        final String uri = url("/gone.wav");
        command(service, download(uri));
        final String path = await("DOWNLOADED").getStringExtra(EXTRA + "TO_PATH");
        // DELETE answers with DELETED carrying the same path the download reported, and the file
        // and stored flag are gone.
        command(service, new Intent(ACTION + "DELETE").putExtra(EXTRA + "FROM_URI", uri));
        assertEquals(path, await("DELETED").getStringExtra(EXTRA + "TO_PATH"));
        assertFalse(new File(path).exists());
        assertFalse(service.isStored(uri));
    }

    @Test
    public void savedCacheLoadsBackInANewInstance() throws Exception {
        // Items set directly: uri 1 with size 42 and state ERROR, and uri 2 only flagged as
        // stored; both must come back from the saved file.
        service.setItemSizeAndState("http://a/1", 42, CacheItem.State.ERROR);
        service.setItemFlag("http://a/2", true);
        command(service, new Intent(ACTION + "SAVE_CACHE").putExtra(EXTRA + "FILENAME", "a.cache"));
        assertEquals("a.cache", await("SAVED").getStringExtra(EXTRA + "FILENAME"));

        // Destroying the first instance and clearing the static maps stands for a new process, so
        // the second instance can only see the items through a.cache.
        services.remove(0).destroy();
        ReflectionHelpers.setStaticField(AudioCacheService.class, "cacheMaps", null);
        final AudioCacheService second = newService();
        command(second, new Intent(ACTION + "LOAD_CACHE").putExtra(EXTRA + "FILENAME", "a.cache"));
        // The loaded map becomes visible through the static getCache lookup; runUntil waits for
        // that before the filename is made current.
        runUntil(() -> AudioCacheService.getCache("a.cache") != null);
        second.setCurrentFilename("a.cache");
        assertEquals(42, second.getCacheItem("http://a/1").size);
        assertEquals(CacheItem.State.ERROR, second.getCacheItem("http://a/1").state);
        assertTrue(second.isStored("http://a/2"));

        // Loading a file that was never saved ends in ERROR.
        command(second, new Intent(ACTION + "LOAD_CACHE").putExtra(EXTRA + "FILENAME", "none.cache"));
        await("ERROR");
    }

    @Test
    public void changeDuringASaveIsSavedNextTime() throws Exception {
        // ONLY_IF_CHANGED asks for a save only when something changed since the last one.
        final Intent saveIfChanged = new Intent(ACTION + "SAVE_CACHE").putExtra(EXTRA + "FILENAME", "a.cache")
                .putExtra(EXTRA + "ONLY_IF_CHANGED", true);
        // This change lets the first save go ahead. The later change arrives after that save
        // started, so the second save must still broadcast SAVED rather than be skipped.
        service.setItemState("http://a/1", CacheItem.State.QUEUED);
        command(service, saveIfChanged);
        Thread.sleep(5);  // the change comes in a later millisecond than the save's start
        service.setItemState("http://a/2", CacheItem.State.ERROR);  // before the saver has run
        await("SAVED");
        command(service, saveIfChanged);  // that change still counts as unsaved
        await("SAVED");
    }

    @Test
    public void switchingFilesAndMergingAnother() throws Exception {
        // Flagged before any filename is current.
        service.setItemFlag("http://a/0", true);
        service.setCurrentFilename("a.cache");
        await("ERROR");  // a first run: no file yet
        assertTrue(service.isStored("http://a/0"));  // recorded before the first file, and kept
        service.setItemFlag("http://a/1", true);
        // Switching to b.cache saves the items so far under a.cache, broadcasting SAVED with that
        // name, and the current map no longer holds them.
        service.setCurrentFilename("b.cache");
        assertEquals("a.cache", await("SAVED").getStringExtra(EXTRA + "FILENAME"));
        assertFalse(service.hasItem("http://a/1"));
        service.setItemFlag("http://b/1", true);

        // Merging a.cache back in brings its items into the current map alongside the one flagged
        // under b.cache.
        service.loadAndMerge("a.cache");
        assertEquals("a.cache", await("LOADED").getStringExtra(EXTRA + "FILENAME"));
        assertTrue(service.isStored("http://a/1"));
        assertTrue(service.isStored("http://b/1"));
        // Waits until a.cache no longer exists; merging it again then starts no service.
        runUntil(() -> !app.getFileStreamPath("a.cache").exists());
        service.loadAndMerge("a.cache");
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void downloadForAnEarlierFileIsMarkedInThatFile() throws Exception {
        // The download begins while a.cache is current and finishes after b.cache takes over. Its
        // result is read from a.cache itself: stored, at the broadcast path, in DOWNLOADED state,
        // and absent from the current map.
        service.setCurrentFilename("a.cache");
        final String uri = url("/old.wav");
        service.downloadFile(uri);
        service.setCurrentFilename("b.cache");
        final String path = await("DOWNLOADED").getStringExtra(EXTRA + "TO_PATH");
        assertFalse(service.isStored(uri));
        final AudioCacheMap saved;
        try (FileInputStream in = app.openFileInput("a.cache")) {
            saved = AudioCacheMap.read(in);
        }
        assertTrue(saved.isStored(uri));
        assertEquals(path, saved.getFilePath(uri));
        assertEquals(CacheItem.State.DOWNLOADED, saved.getState(uri));
        assertTrue(noNotification());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void boundClientDownloadsAndReadsTheItem() throws Exception {
        // Obtained through the binder as a bound client would be, so every call below runs on the
        // same instance.
        final AudioCacheService bound = ((ServiceBinder<AudioCacheService>) service.onBind(new Intent())).getService();
        final String uri = url("/bound.wav");
        assertTrue(bound.downloadFile(uri));
        await("DOWNLOADED");
        assertTrue(bound.isStored(uri));
        assertEquals(CacheItem.State.DOWNLOADED, bound.getCacheItem(uri).state);
        assertEquals(new File(bound.getCacheDirectory(), bound.getCachedFileName(uri)).getPath(), bound.getFilePath(uri));

        // With no active network, downloadFile returns false instead of starting a download.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertFalse(bound.downloadFile(url("/offline.wav")));
        assertTrue(noNotification());
    }

    @Test
    public void fullMapDropsItsOldestItemAndDeletesItsFile() throws Exception {
        final File file = File.createTempFile("old", ".wav");
        final List<String> deleted = new ArrayList<>();
        // Built with 1 as its first argument plus a listener that records each removal as "uri
        // success".
        final AudioCacheMap map = new AudioCacheMap(1, (uri, path, success) -> deleted.add(uri + " " + success));
        map.setStored("old", true);
        map.setFilePath("old", file.getPath());
        // Adding a second uri drops the stored old item, deletes its file, and reports it to the
        // listener with success true.
        map.setItemState("new", CacheItem.State.QUEUED);
        assertFalse(map.hasItem("old"));
        assertFalse(file.exists());
        assertEquals(Arrays.asList("old true"), deleted);
    }
}
