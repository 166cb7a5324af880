/*
 * Binds PlayerActivity to Audioplayer_1577196799_edb51f03d5_PlaylistManager and builds the
 * per-item callbacks that play loaded track data and show track details. The overrides delegate
 * playlist access and load intents to the manager's static methods and return new nested callbacks
 * that hold this activity. LoadListener records error strings in lastError for getStatusMessage.
 * TrackInfoLoaded and TrackInfoFallback fill the six info fields, pass them to setTrackInfo, set
 * trackInfoShown and show dialog 2. TrackInfoError only removes dialog 3 and shows a toast.
 */
package com.welrivex.preangluktungs;

import android.content.Intent;
import android.widget.Toast;

/**
 * A player screen, joined to its own PlaylistManager, with its track helpers.
 */
public class Audioplayer_1577196799_edb51f03d5 extends PlayerActivity {
    /** The message of the last failed track load. */
    String lastError;
    /** What the track info dialog shows. */
    String infoTitle, infoArtist, infoAlbum, infoYear, infoComment, infoUrl;
    /**
     * Both info paths set this to true before showDialog(2); no code here sets it back to false.
     */
    boolean trackInfoShown;

    @Override
    Class<?> getManagerClass() {
        return Audioplayer_1577196799_edb51f03d5_PlaylistManager.class;
    }

    @Override
    String getManagerPrefix() {
        return Audioplayer_1577196799_edb51f03d5_PlaylistManager.getActionPrefix();
    }

    @Override
    Intent createLoadIntent(final String filename) {
        return Audioplayer_1577196799_edb51f03d5_PlaylistManager.createLoadIntent(this, filename);
    }

    @Override
    Playlist getCurrentPlaylist() {
        return Audioplayer_1577196799_edb51f03d5_PlaylistManager.getCurrentPlaylist();
    }

    @Override
    void setCurrentPlaylist(final Playlist playlist) {
        Audioplayer_1577196799_edb51f03d5_PlaylistManager.setCurrentPlaylist(playlist);
    }

    @Override
    TrackDataLoader.Result createLoadListener(final AudioItem item) {
        return new LoadListener(this, item);
    }

    @Override
    String getStatusMessage() {
        // Returns the string from the most recent onError call whose code was -3 or -1, or null
        // before any such call.
        return lastError;
    }

    @Override
    TrackInfoListener createTrackInfoListener(final AudioItem item) {
        return new TrackInfoLoaded(this, item);
    }

    @Override
    Runnable createTrackInfoFallback(final AudioItem item) {
        return new TrackInfoFallback(this, item);
    }

    @Override
    Runnable createTrackInfoError() {
        return new TrackInfoError(this);
    }

    static void handleTrackData(final Audioplayer_1577196799_edb51f03d5 activity, final AudioItem item, final TrackData data) {
        activity.playTrackData(item, data);
    }

    static void dismissProgress(final Audioplayer_1577196799_edb51f03d5 activity) {
        activity.finishTrackInfoLookup();
    }

    static void applyTrackFields(final Audioplayer_1577196799_edb51f03d5 activity) {
        // The arguments go in this order: title, artist, album, year, comment, url. This matches
        // the fields that both info callbacks fill before calling this.
        activity.setTrackInfo(activity.infoTitle, activity.infoArtist, activity.infoAlbum, activity.infoYear, activity.infoComment, activity.infoUrl);
    }

    static void prepareDialog(final Audioplayer_1577196799_edb51f03d5 activity) {
        activity.resetTrackInfoDialog();
    }

    /**
     * Created per load by createLoadListener. item is fixed at construction, so onResult always
     * plays data for that item.
     */
    static final class LoadListener implements Downloader.DownloadListener{
        final AudioItem item;

        final Audioplayer_1577196799_edb51f03d5 outer;

        LoadListener(
                Audioplayer_1577196799_edb51f03d5 act, AudioItem audioitem) {
            outer = act;
            item = audioitem;
        }

        @Override
        public final void onResult(LoadResult loadresult) {
            Audioplayer_1577196799_edb51f03d5.handleTrackData(outer, item, loadresult);
        }

        /**
         * For example, onError("timeout", -1) stores "timeout", and a following onError("x", 2)
         * keeps "timeout" in lastError.
         */
        @Override
        public final void onError(String s, int i) {
            // Only codes -3 and -1 are kept in lastError. Any other code is dropped.
            if (i == -3 || i == -1)
                outer.lastError = s;
        }
    }

    /**
     * Turns the lookup result for item into the contents of dialog 2.
     */
    static final class TrackInfoLoaded implements TrackInfoCallback{
        final Audioplayer_1577196799_edb51f03d5 outer;

        final AudioItem item;

        TrackInfoLoaded(
                Audioplayer_1577196799_edb51f03d5 act, AudioItem audioitem) {
            outer = act;
            item = audioitem;
        }

        @Override
        public final void onTrackInfo(TrackInfo trackinfo) {
            // Dialog 3 is removed and finishTrackInfoLookup runs before any field is touched.
            outer.removeDialog(3);
            Audioplayer_1577196799_edb51f03d5.dismissProgress(outer);
            outer.infoTitle = item.title;
            // A null result clears artist, album and year, so values from a previously shown track do
            // not carry over.
            if (trackinfo != null){
                outer.infoArtist = trackinfo.artist;
                outer.infoAlbum = trackinfo.album;
                outer.infoYear = trackinfo.year;
            } else{
             outer.infoArtist = "";
             outer.infoAlbum = "";
             outer.infoYear = "";
            }
            // All info fields are set before showDialog(2), so the dialog is built from this item's
            // values.
            outer.infoComment = "";
            // The URL is taken from the item even when trackinfo is present; trackinfo supplies
            // only the artist, album and year.
            outer.infoUrl = item.url;
            Audioplayer_1577196799_edb51f03d5.applyTrackFields(outer);
            outer.trackInfoShown = true;
            // resetTrackInfoDialog runs here after applyTrackFields and the flag, whereas the
            // fallback runs it before filling the fields.
            Audioplayer_1577196799_edb51f03d5.prepareDialog(outer);
            outer.showDialog(2);
        }
    }

    /**
     * Used when no track info result is available. It still shows dialog 2, with only the title
     * and URL.
     */
    static final class TrackInfoFallback implements Runnable{
        final Audioplayer_1577196799_edb51f03d5 outer;

        final AudioItem item;

        TrackInfoFallback(
                Audioplayer_1577196799_edb51f03d5 act, AudioItem audioitem) {
            outer = act;
            item = audioitem;
        }

        @Override
        public final void run() {
            outer.removeDialog(3);
            Audioplayer_1577196799_edb51f03d5.dismissProgress(outer);
            Audioplayer_1577196799_edb51f03d5.prepareDialog(outer);
            // Fills the same fields as the track-info callback, but with artist, album, year and
            // comment cleared. Only the title and URL come from the item.
            outer.infoTitle = item.title;
            outer.infoArtist = "";
            outer.infoAlbum = "";
            outer.infoYear = "";
            outer.infoComment = "";
            outer.infoUrl = item.url;
            Audioplayer_1577196799_edb51f03d5.applyTrackFields(outer);
            outer.trackInfoShown = true;
            outer.showDialog(2);
        }
    }

    /**
     * The failure path. Unlike the other two paths, it does not call dismissProgress, and it
     * leaves trackInfoShown and all info fields unchanged.
     */
    static final class TrackInfoError implements Runnable{
        final Audioplayer_1577196799_edb51f03d5 outer;

        TrackInfoError(
                Audioplayer_1577196799_edb51f03d5 act) {
            outer = act;
        }

        @Override
        public final void run() {
            outer.removeDialog(3);
            // Dialog 3 is closed without dialog 2 being shown. A long toast is the only feedback.
            Toast.makeText(outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
        }
    }
}
