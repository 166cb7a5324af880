package com.welrivex.preangluktungs;

import android.content.Intent;
import android.widget.Toast;

/**
 * A player screen, joined to its own PlaylistManager, with its track helpers.
 */
public class Audioplayer_1577196659_a1126fe5d3 extends PlayerActivity {
    /** The message of the last failed track load. */
    String trackDataError;
    /** What the track info dialog shows. */
    String infoTitle, infoArtist, infoAlbum, infoYear, infoComment, infoDescription;
    boolean showingTrackInfo;

    @Override
    Class<?> getManagerClass() {
        return Audioplayer_1577196659_a1126fe5d3_PlaylistManager.class;
    }

    @Override
    String getManagerPrefix() {
        return Audioplayer_1577196659_a1126fe5d3_PlaylistManager.getPrefix();
    }

    @Override
    Intent createLoadIntent(final String filename) {
        return Audioplayer_1577196659_a1126fe5d3_PlaylistManager.createLoadIntent(this, filename);
    }

    @Override
    Playlist getCurrentPlaylist() {
        return Audioplayer_1577196659_a1126fe5d3_PlaylistManager.getLoadedPlaylist();
    }

    @Override
    void setCurrentPlaylist(final Playlist playlist) {
        Audioplayer_1577196659_a1126fe5d3_PlaylistManager.setLoadedPlaylist(playlist);
    }

    @Override
    TrackDataLoader.Result createLoadListener(final AudioItem item) {
        return new LoadListener(this, item);
    }

    @Override
    String getStatusMessage() {
        return trackDataError;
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

    static void handleTrackData(final Audioplayer_1577196659_a1126fe5d3 activity, final AudioItem item, final TrackData data) {
        activity.playTrackData(item, data);
    }

    static void dismissProgress(final Audioplayer_1577196659_a1126fe5d3 activity) {
        activity.finishTrackInfoLookup();
    }

    static void applyTrackFields(final Audioplayer_1577196659_a1126fe5d3 activity) {
        activity.setTrackInfo(activity.infoTitle, activity.infoArtist, activity.infoAlbum, activity.infoYear, activity.infoComment, activity.infoDescription);
    }

    static void prepareDialog(final Audioplayer_1577196659_a1126fe5d3 activity) {
        activity.resetTrackInfoDialog();
    }

    // Receives the track data loaded for an audio item
    static final class LoadListener implements TrackDataLoader.LoadCallback {
        final Audioplayer_1577196659_a1126fe5d3 outer;
        final AudioItem item;

        LoadListener(Audioplayer_1577196659_a1126fe5d3 activity,
                AudioItem item) {
            outer = activity;
            this.item = item;
        }

        @Override
        public final void onLoaded(TrackData data) {
            Audioplayer_1577196659_a1126fe5d3.handleTrackData(outer, item, data);
        }

        /**
         * Only codes -3 and -1 store the message. Any other code is dropped and leaves trackDataError
         * unchanged.
         */
        @Override
        public final void onError(String message, int code) {
            if ((code == -3) || (code == -1)) {
                outer.trackDataError = message;
            }
        }
    }

    // Receives the track information and shows the track information dialog
    static final class TrackInfoLoaded implements TrackInfoCallback {
        final Audioplayer_1577196659_a1126fe5d3 outer;
        final AudioItem item;

        TrackInfoLoaded(Audioplayer_1577196659_a1126fe5d3 activity,
                AudioItem item) {
            outer = activity;
            this.item = item;
        }

        @Override
        public final void onTrackInfo(TrackInfo trackInfo) {
            // Dialog 3 is removed before dialog 2 is shown.
            outer.removeDialog(3);
            Audioplayer_1577196659_a1126fe5d3.dismissProgress(outer);
            // Translate the track info data structure into what will be displayed in the dialog...
            outer.infoTitle = item.title;
            // A null trackInfo leaves artist, album and year empty instead of null.
            if (trackInfo != null) {
                outer.infoArtist = trackInfo.artist;
                outer.infoAlbum = trackInfo.album;
                outer.infoYear = trackInfo.year;
            } else {
                outer.infoArtist = "";
                outer.infoAlbum = "";
                outer.infoYear = "";
            }
            // The comment is always cleared, whatever the track info holds.
            outer.infoComment = "";
            outer.infoDescription = item.description;
            Audioplayer_1577196659_a1126fe5d3.applyTrackFields(outer);
            // Set before showDialog so the flag is already true while dialog 2 is being shown.
            outer.showingTrackInfo = true;
            Audioplayer_1577196659_a1126fe5d3.prepareDialog(outer);
            // Show the track information to the user...
            outer.showDialog(2);
        }
    }

    // Shows the track information dialog with only the locally known fields
    static final class TrackInfoFallback implements Runnable {
        final Audioplayer_1577196659_a1126fe5d3 outer;
        final AudioItem item;

        TrackInfoFallback(Audioplayer_1577196659_a1126fe5d3 activity,
                AudioItem item) {
            outer = activity;
            this.item = item;
        }

        @Override
        public final void run() {
            // This matches the null trackInfo case in the track info callback. Here, though,
            // prepareDialog runs before the fields are filled instead of after.
            outer.removeDialog(3);
            Audioplayer_1577196659_a1126fe5d3.dismissProgress(outer);

            Audioplayer_1577196659_a1126fe5d3.prepareDialog(outer);
            // Fill in only the title and description of the item; the other fields stay empty...
            outer.infoTitle = item.title;
            outer.infoArtist = "";
            outer.infoAlbum = "";
            outer.infoYear = "";
            outer.infoComment = "";
            outer.infoDescription = item.description;
            Audioplayer_1577196659_a1126fe5d3.applyTrackFields(outer);
            // Set before showDialog, as in the callback that receives track info.
            outer.showingTrackInfo = true;
            // Show the track information to the user...
            outer.showDialog(2);
        }
    }

    // Tells the user that the track information could not be retrieved
    static final class TrackInfoError implements Runnable {
        final Audioplayer_1577196659_a1126fe5d3 outer;

        TrackInfoError(Audioplayer_1577196659_a1126fe5d3 activity) {
            outer = activity;
        }

        @Override
        public final void run() {
            // Dialog 3 is removed here as well, so it does not stay up behind the toast.
            outer.removeDialog(3);
            Toast.makeText(outer, R.string.unable_to_get_track_info,
                    Toast.LENGTH_LONG).show();
        }
    }
}
