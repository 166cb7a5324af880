/*
 * The player screen plugs its own PlaylistManager into PlayerActivity's hooks and builds the
 * callbacks that finish track loads and track info lookups. LoadListener hands fetched track data
 * to playTrackData and records the url of a failed load, which getStatusMessage then returns.
 * TrackInfoLoaded and TrackInfoFallback both close dialog 3, end the lookup, fill the info fields,
 * push them through setTrackInfo and open dialog 2. TrackInfoError only closes dialog 3 and shows
 * a toast. The screen's fields are the state that these callbacks and the screen share.
 */
package com.welrivex.preangluktungs;

import android.content.Intent;
import android.widget.Toast;

/**
 * A player screen, joined to its own PlaylistManager, with its track helpers.
 */
public class Audioplayer_1577196165_94aa4dc703 extends PlayerActivity {
    /** The message of the last failed track load. */
    String failedUrl;
    /** What the track info dialog shows. */
    String infoTitle, infoArtist, infoAlbum, infoComment, infoDescription, infoLocation;
    /**
     * Set true by both info callbacks once the fields are filled; nothing in this class sets it
     * back to false.
     */
    boolean showingTrackInfo;

    /**
     * The five overrides from here on send PlayerActivity's playlist work to static members of
     * this screen's PlaylistManager, so the current playlist is held there and not in the screen.
     */
    @Override
    Class<?> getManagerClass() {
        return Audioplayer_1577196165_94aa4dc703_PlaylistManager.class;
    }

    @Override
    String getManagerPrefix() {
        return Audioplayer_1577196165_94aa4dc703_PlaylistManager.getActionPrefix();
    }

    @Override
    Intent createLoadIntent(final String filename) {
        return Audioplayer_1577196165_94aa4dc703_PlaylistManager.createLoadIntent(this, filename);
    }

    @Override
    Playlist getCurrentPlaylist() {
        return Audioplayer_1577196165_94aa4dc703_PlaylistManager.getCurrentPlaylist();
    }

    @Override
    void setCurrentPlaylist(final Playlist playlist) {
        Audioplayer_1577196165_94aa4dc703_PlaylistManager.setCurrentPlaylist(playlist);
    }

    /**
     * Each load gets a new listener bound to this screen and that item, so a result that arrives
     * late still names the track it was started for.
     */
    @Override
    TrackDataLoader.Result createLoadListener(final AudioItem item) {
        return new LoadListener(this, item);
    }

    /**
     * Stays null until a load reports a status of -3 or -1, and a later successful load does not
     * clear it.
     */
    @Override
    String getStatusMessage() {
        return failedUrl;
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

    void onTrackDataLoaded(final AudioItem item, final TrackData data) {
        playTrackData(item, data);
    }

    void stopTrackInfoLookup() {
        finishTrackInfoLookup();
    }

    /**
     * Passes all six info fields in a fixed order, so callers set every one of them first, as both
     * info callbacks do.
     */
    void updateTrackInfo() {
        setTrackInfo(infoTitle, infoArtist, infoAlbum, infoComment, infoDescription, infoLocation);
    }

    void refreshPlayerState() {
        resetTrackInfoDialog();
    }

    static final class LoadListener implements Downloader.LoadCallback
    {

        final Audioplayer_1577196165_94aa4dc703 activity;
        final AudioItem audioItem;

        LoadListener(Audioplayer_1577196165_94aa4dc703 activity, final AudioItem audioItem)
        {
            this.activity = activity;
            this.audioItem = audioItem;
        }

        @Override
        public final void onLoaded(TrackData data)
        {
            this.activity.onTrackDataLoaded(this.audioItem, data);
        }

        @Override
        public final void onStatusChanged(String url, int status)
        {
            // Only these two statuses record the url; any other status leaves failedUrl as it was.
            switch (status)
            {
                case -3:
                case -1:
                    this.activity.failedUrl = url;
                    break;

                default:
                    break;
            }
        }

    }

    static final class TrackInfoLoaded implements TrackInfoCallback
    {

        final Audioplayer_1577196165_94aa4dc703 activity;
        final AudioItem audioItem;

        TrackInfoLoaded(Audioplayer_1577196165_94aa4dc703 activity, AudioItem audioItem)
        {
            this.activity = activity;
            this.audioItem = audioItem;
        }

        @Override
        public final void onTrackInfo(TrackInfo trackInfo)
        {
            this.activity.removeDialog(3);
            this.activity.stopTrackInfoLookup();
            this.activity.infoLocation = this.audioItem.location;
            // With no track info (null), title, artist and album show as empty strings. In both
            // cases location and description come from the item and the comment is empty.
            if (trackInfo != null)
            {
                this.activity.infoTitle = trackInfo.title;
                this.activity.infoArtist = trackInfo.artist;
                this.activity.infoAlbum = trackInfo.album;
            }
            else
            {
                this.activity.infoTitle = "";
                this.activity.infoArtist = "";
                this.activity.infoAlbum = "";
            }
            this.activity.infoComment = "";
            this.activity.infoDescription = this.audioItem.description;
            this.activity.updateTrackInfo();
            this.activity.showingTrackInfo = true;
            // Here the dialog reset runs after the fields are pushed, whereas the fallback runs it
            // before filling them.
            this.activity.refreshPlayerState();
            this.activity.showDialog(2);
        }

    }

    static final class TrackInfoFallback implements Runnable
    {

        final Audioplayer_1577196165_94aa4dc703 activity;
        final AudioItem audioItem;

        TrackInfoFallback(Audioplayer_1577196165_94aa4dc703 activity, AudioItem audioItem)
        {
            this.activity = activity;
            this.audioItem = audioItem;
        }

        @Override
        public final void run()
        {
            // Fills the same fields that TrackInfoLoaded fills when it gets null info, so both
            // paths open dialog 2 with the same content.
            this.activity.removeDialog(3);
            this.activity.stopTrackInfoLookup();
            this.activity.refreshPlayerState();
            this.activity.infoLocation = this.audioItem.location;
            this.activity.infoTitle = "";
            this.activity.infoArtist = "";
            this.activity.infoAlbum = "";
            this.activity.infoComment = "";
            this.activity.infoDescription = this.audioItem.description;
            this.activity.updateTrackInfo();
            this.activity.showingTrackInfo = true;
            this.activity.showDialog(2);
        }

    }

    static final class TrackInfoError implements Runnable
    {

        final Audioplayer_1577196165_94aa4dc703 activity;

        TrackInfoError(Audioplayer_1577196165_94aa4dc703 activity)
        {
            this.activity = activity;
        }

        @Override
        public final void run()
        {
            // Unlike the other two callbacks, this one does not end the lookup, so the info fields
            // keep their previous values.
            this.activity.removeDialog(3);
            Toast.makeText(this.activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
        }

    }
}
