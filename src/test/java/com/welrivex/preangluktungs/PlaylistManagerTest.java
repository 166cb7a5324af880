/*
 * Runs one playlist scenario against each of twenty manager services, whose classes are loaded by
 * name from an id, and records what each one broadcasts through the local broadcast manager. setUp
 * reads the manager's action prefix, derives the extra-key prefix from it, and registers a
 * receiver for five broadcast actions. tearDown unregisters that receiver so the next parameter's
 * run does not record into it as well. Tests reach the manager's static helpers through call,
 * which matches on return and parameter types. They start the service through run, which drains
 * the worker looper and then the main looper before reading what arrived.
 */
package com.welrivex.preangluktungs;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.IntentService;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Drives each PlaylistManager through its own static helpers and intents, as a screen does, and
 * listens to what it broadcasts. The files name their helpers differently, so they are found by
 * signature.
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class PlaylistManagerTest {
    private static final String FILE = "tones.playlist";

    /**
     * Each row holds one id; the runner passes it to the constructor and names the run after it
     * through {0}.
     */
    @ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
    public static List<Object[]> managers() {
        final List<Object[]> managers = new ArrayList<>();
        for (final String id : new String[] {"1577195973_1ac938fcbc", "1577196165_94aa4dc703",
                "1577196222_0acacae8fb", "1577196302_f02ffaf5bf", "1577196345_447a8131fb", "1577196425_08f4b9bd1c",
                "1577196466_69b18b7a15", "1577196516_309516a145", "1577196603_3def0326d1", "1577196659_a1126fe5d3",
                "1577196690_2c23cea69f", "1577196731_8bba4b4a7b", "1577196799_edb51f03d5", "1577196876_872826f89e",
                "1577196913_f1a55886ae", "1577196988_1d85b9d952", "1577197059_88c6175c08", "1577197112_51599c58fa",
                "1577197160_2871569c2c", "1577197222_c9bdf8290e"}) {
            managers.add(new Object[] {id});
        }
        return managers;
    }

    private final String id;
    private Class<? extends Service> type;
    private Context context;
    private String prefix;
    private String extra;
    private final List<String> received = new ArrayList<>();
    /**
     * Records each broadcast as its action with the manager prefix cut off, plus ":" and the
     * STATUS extra when one is present; for example, prefix + "broadcast.ERROR" with STATUS
     * ERROR_SAVING becomes "broadcast.ERROR:ERROR_SAVING".
     */
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context c, final Intent intent) {
            final String status = intent.getStringExtra(extra + "STATUS");
            received.add(intent.getAction().substring(prefix.length()) + (status == null ? "" : ":" + status));
        }
    };
    /**
     * Counts up across run calls so that each startCommand gets a new start id.
     */
    private int startId;

    public PlaylistManagerTest(final String id) {
        this.id = id;
    }

    @Before
    public void setUp() throws Exception {
        // The class name is built from this class's own package, so the manager must sit in the
        // same package and extend Service, or asSubclass throws.
        type = Class.forName(getClass().getPackage().getName() + ".Audioplayer_" + id + "_PlaylistManager")
                .asSubclass(Service.class);
        context = RuntimeEnvironment.getApplication();
        // Takes the prefix from a public method returning String; invoke(null) needs it to be
        // static, and if several match, the last one found wins.
        for (final Method method : type.getDeclaredMethods()) {
            if (Modifier.isPublic(method.getModifiers()) && method.getReturnType() == String.class) {
                prefix = (String) method.invoke(null);
            }
        }
        // Extra keys use the part of the prefix before ".preangluktungs." plus a fixed tail, so a
        // prefix X.preangluktungs.Y gives X.preangluktungs.PlaylistManager.extra.; a prefix
        // without that part makes indexOf return -1 and substring throw.
        extra = prefix.substring(0, prefix.indexOf(".preangluktungs.")) + ".preangluktungs.PlaylistManager.extra.";
        final IntentFilter filter = new IntentFilter();
        for (final String name : new String[] {"PLAYLIST_LOADED", "PLAYLIST_NOT_LOADED", "PLAYLIST_EXPANDED",
                "PLAYLIST_SAVED", "ERROR"}) {
            filter.addAction(prefix + "broadcast." + name);
        }
        // An intent that carries the default category matches only if the filter lists it too, so
        // the category is added here.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver, filter);
    }

    @After
    public void tearDown() {
        LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
    }

    @Test
    public void expandsSavesAndLoadsThePlaylistAndReportsWhyNot() throws Exception {
        final Resources resources = context.getResources();
        // The base playlist has only an id, a title and a name from resources; the expand run
        // fills in its tracks from the resource arrays.
        final Playlist base = new Playlist();
        base.id = resources.getString(R.string.playlist_id);
        base.title = resources.getString(R.string.playlist_title);
        base.name = base.title;
        // Hands base to the manager through its static void(Playlist) helper. It then clears the
        // playback service's last and unexpanded playlists, so the check below sees only what this
        // run stores.
        call(void.class, new Class<?>[] {Playlist.class}, base);
        AudioService.setLastPlaylist(null);
        AudioService.setUnexpandedPlaylist(null);
        ServiceController<? extends Service> service = Robolectric.buildService(type).create();

        // Expanding with SAVE_AFTER_EXPANDING must broadcast EXPANDED and then SAVED, in that
        // order, and leave the stored status at SAVED.
        assertEquals(asList("broadcast.PLAYLIST_EXPANDED", "broadcast.PLAYLIST_SAVED"), run(service, expand(FILE)));
        assertEquals(PlaylistStatus.SAVED, status());
        final Playlist expanded = current();
        // Playback is handed the expanded playlist; 1ac938fcbc keeps only the original, as the unexpanded one.
        assertTrue(AudioService.lastPlaylist == expanded || AudioService.unexpandedPlaylist == base);
        assertEquals(base.id, expanded.id);
        assertEquals(asList(resources.getStringArray(R.array.playlist_titles)), column(expanded, "title"));
        assertEquals(asList(resources.getStringArray(R.array.playlist_descriptions)), column(expanded, "description"));

        // Clearing the manager's playlist means the checks after loading prove that the tracks
        // came back from the file, not from memory.
        call(void.class, new Class<?>[] {Playlist.class}, (Playlist) null);
        // The static Intent(Context, String) helper builds the load intent for FILE; the copies
        // below change one extra at a time.
        final Intent load = (Intent) call(Intent.class, new Class<?>[] {Context.class, String.class}, context, FILE);
        assertEquals(asList("broadcast.PLAYLIST_LOADED"), run(service, load));
        assertEquals(PlaylistStatus.FRESH, status());
        for (final String field : new String[] {"title", "description", "uri", "trackType"}) {
            assertEquals(column(expanded, field), column(current(), field));
        }

        // Sleeps 5 ms so that the file is older than the 1 ms MAX_AGE given next, which must make
        // the load report STALE.
        Thread.sleep(5);
        assertEquals(asList("broadcast.PLAYLIST_NOT_LOADED:STALE"),
                run(service, new Intent(load).putExtra(extra + "MAX_AGE_MILLISECS", 1L)));
        assertEquals(asList("broadcast.PLAYLIST_NOT_LOADED:NOT_FOUND"),
                run(service, new Intent(load).putExtra(extra + "FILENAME", "missing.playlist")));
        // An existing empty file must give ERROR_LOADING, unlike a missing file, which gives
        // NOT_FOUND. An empty filename instead goes out as the ERROR broadcast.
        context.openFileOutput("empty.playlist", Context.MODE_PRIVATE).close();
        assertEquals(asList("broadcast.PLAYLIST_NOT_LOADED:ERROR_LOADING"),
                run(service, new Intent(load).putExtra(extra + "FILENAME", "empty.playlist")));
        assertEquals(asList("broadcast.ERROR:ERROR_LOADING"), run(service, new Intent(load).putExtra(extra + "FILENAME", "")));
        assertEquals(asList("broadcast.ERROR:ERROR_SAVING"), run(service, action("SAVE")));
        assertEquals(PlaylistStatus.ERROR_SAVING, status());

        // Uses a new service: CANCEL broadcasts nothing by itself, but the EXPAND that follows
        // must be reported as CANCELLED_EXPANDING and stored as that status.
        service = Robolectric.buildService(type).create();
        assertEquals(asList(), run(service, action("CANCEL")));
        assertEquals(asList("broadcast.ERROR:CANCELLED_EXPANDING"), run(service, expand(FILE)));
        assertEquals(PlaylistStatus.CANCELLED_EXPANDING, status());
    }

    @Test
    public void statusHelpersAnswerFromTheStoredStatus() throws Exception {
        for (final PlaylistStatus stored : new PlaylistStatus[] {PlaylistStatus.EXPANDING, PlaylistStatus.FRESH, PlaylistStatus.LOADING}) {
            // Writes each status straight into the preferences named by the prefix minus its final
            // character, under key STATUS; commit is synchronous, so status() reads the value at
            // once.
            context.getSharedPreferences(prefix.substring(0, prefix.length() - 1), Context.MODE_PRIVATE).edit()
                    .putString("STATUS", stored.name()).commit();
            assertEquals(stored, status());
            // Matching on signature finds every boolean helper that takes a ContextWrapper,
            // whatever its name. The method name is the assertion message, so a failing helper is
            // named.
            for (final Method method : type.getDeclaredMethods()) {
                if (method.getReturnType() == boolean.class
                        && Arrays.equals(method.getParameterTypes(), new Class<?>[] {ContextWrapper.class})) {
                    method.setAccessible(true);
                    // Each helper counts EXPANDING; those named for loading count LOADING too.
                    assertEquals(method.getName(), stored == PlaylistStatus.EXPANDING
                            || stored == PlaylistStatus.LOADING && method.getName().contains("Loading"), method.invoke(null, context));
                }
            }
        }
    }

    private Intent action(final String name) {
        // Action intents are explicit: they target the manager class, carry the action name under
        // the manager prefix, and have no data.
        return new Intent(prefix + "action." + name, null, context, type);
    }

    private Intent expand(final String filename) {
        // An expand request passes the resource ids of the files, titles, descriptions and
        // track-types arrays, the file to save into, and a request to save right after expanding.
        return action("EXPAND").putExtra(extra + "FILES_RES_ID", R.array.playlist_files)
                .putExtra(extra + "TITLES_RES_ID", R.array.playlist_titles)
                .putExtra(extra + "DESCRIPTIONS_RES_ID", R.array.playlist_descriptions)
                .putExtra(extra + "TRACK_TYPES_RES_ID", R.array.playlist_track_types)
                .putExtra(extra + "FILENAME", filename).putExtra(extra + "SAVE_AFTER_EXPANDING", true);
    }

    /** Starts the service with the intent, waits for its worker, and gives what it broadcast. */
    private List<String> run(final ServiceController<? extends Service> service, final Intent intent)
            throws Exception {
        // Clears earlier broadcasts so that the result holds only what this start sent.
        received.clear();
        service.withIntent(intent).startCommand(0, ++startId);
        // The work runs on the IntentService's own looper, read from its private field, so idling
        // that looper runs the request.
        final Field looper = IntentService.class.getDeclaredField("mServiceLooper");
        looper.setAccessible(true);
        shadowOf((Looper) looper.get(service.get())).idle();
        // Local broadcasts are delivered through the main looper, so it is idled after the worker
        // has posted them.
        shadowOf(Looper.getMainLooper()).idle();
        // Returns a copy so that the next run's clear does not empty a list the caller still
        // holds.
        return new ArrayList<>(received);
    }

    private PlaylistStatus status() throws Exception {
        return (PlaylistStatus) call(PlaylistStatus.class, new Class<?>[] {ContextWrapper.class}, context);
    }

    private Playlist current() throws Exception {
        return (Playlist) call(Playlist.class, new Class<?>[0]);
    }

    /** Calls the manager's static method that has this signature. */
    private Object call(final Class<?> returns, final Class<?>[] parameters, final Object... arguments)
            throws Exception {
        // Returns the first static method whose return and parameter types match exactly.
        // getDeclaredMethods has no set order, so each signature must be unique in the manager;
        // void and primitive returns compare by their class objects.
        for (final Method method : type.getDeclaredMethods()) {
            if (Modifier.isStatic(method.getModifiers()) && method.getReturnType() == returns
                    && Arrays.equals(method.getParameterTypes(), parameters)) {
                method.setAccessible(true);
                return method.invoke(null, arguments);
            }
        }
        throw new AssertionError("no static " + returns + " " + Arrays.toString(parameters));
    }

    /**
     * Reads one field by name from each track, in track order; getDeclaredField throws if
     * AudioItem has no such field.
     */
    private static List<Object> column(final Playlist playlist, final String field) throws Exception {
        final List<Object> values = new ArrayList<>();
        for (final AudioItem item : playlist.tracks) {
            values.add(AudioItem.class.getDeclaredField(field).get(item));
        }
        return values;
    }
}
