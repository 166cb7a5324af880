package com.welrivex.preangluktungs;

/**
 * Fills the activity's info fields, then shows dialog 2 after removing dialog 3. A null trackInfo
 * gives an empty artist, album and genre.
 */
final class Audioplayer_1577196345_447a8131fb$17 implements TrackInfoCallback {
    final AudioItem item;
    final Audioplayer_1577196345_447a8131fb activity;

    Audioplayer_1577196345_447a8131fb$17(Audioplayer_1577196345_447a8131fb activity,
                                     AudioItem audioItem) {
        this.activity = activity;
        this.item = audioItem;
    }

    @Override
    public void onTrackInfo(TrackInfo trackInfo) {
        this.activity.removeDialog(3);
        Audioplayer_1577196345_447a8131fb.access$5300(this.activity);
        this.activity.infoTitle = this.item.title;
        if (trackInfo != null) {
            this.activity.infoArtist = trackInfo.artist;
            this.activity.infoAlbum = trackInfo.album;
            this.activity.infoGenre = trackInfo.genre;
        } else {
            this.activity.infoArtist = "";
            this.activity.infoAlbum = "";
            this.activity.infoGenre = "";
        }
        // The comment is always cleared, and the title and description always come from the item,
        // not from trackInfo.
        this.activity.infoComment = "";
        this.activity.infoDescription = this.item.description;
        Audioplayer_1577196345_447a8131fb.access$5100(this.activity);
        this.activity.showTrackInfo = true;
        // Here access$5500 runs after showTrackInfo is set.
        Audioplayer_1577196345_447a8131fb.access$5500(this.activity);
        this.activity.showDialog(2);
    }
}
