package com.welrivex.preangluktungs;

/**
 * Shows the same info dialog with only the item's title and description, with artist, album, genre
 * and comment emptied.
 */
final class Audioplayer_1577196345_447a8131fb$18 implements Runnable {
    final AudioItem item;
    final Audioplayer_1577196345_447a8131fb activity;

    Audioplayer_1577196345_447a8131fb$18(Audioplayer_1577196345_447a8131fb activity,
                                     AudioItem audioItem) {
        this.activity = activity;
        this.item = audioItem;
    }

    @Override
    public void run() {
        this.activity.removeDialog(3);
        Audioplayer_1577196345_447a8131fb.access$5300(this.activity);
        // Here access$5500 runs before the fields are filled and before showTrackInfo is set.
        Audioplayer_1577196345_447a8131fb.access$5500(this.activity);
        this.activity.infoTitle = this.item.title;
        this.activity.infoArtist = "";
        this.activity.infoAlbum = "";
        this.activity.infoGenre = "";
        this.activity.infoComment = "";
        this.activity.infoDescription = this.item.description;
        Audioplayer_1577196345_447a8131fb.access$5100(this.activity);
        this.activity.showTrackInfo = true;
        this.activity.showDialog(2);
    }
}
