package com.welrivex.preangluktungs;

final class Audioplayer_1577196302_f02ffaf5bf$17 implements TrackInfoListener {
    final Audioplayer_1577196302_f02ffaf5bf this$0;
    final AudioItem item;

    Audioplayer_1577196302_f02ffaf5bf$17(Audioplayer_1577196302_f02ffaf5bf this$0, AudioItem item) {
        this.this$0 = this$0;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo result) {
        this.this$0.removeDialog(3);
        Audioplayer_1577196302_f02ffaf5bf.access$5300(this.this$0);
        this.this$0.infoTitle = this.item.title;
        // A null result blanks artist, album and genre instead of leaving the previous track's
        // values.
        if (result != null) {
            this.this$0.infoArtist = result.artist;
            this.this$0.infoAlbum = result.album;
            this.this$0.infoGenre = result.genre;
        } else {
            this.this$0.infoArtist = "";
            this.this$0.infoAlbum = "";
            this.this$0.infoGenre = "";
        }
        // The comment and location always come from the item, never from the result.
        this.this$0.infoComment = "";
        this.this$0.infoLocation = this.item.location;
        Audioplayer_1577196302_f02ffaf5bf.access$5100(this.this$0);
        this.this$0.trackInfoShown = true;
        Audioplayer_1577196302_f02ffaf5bf.access$5500(this.this$0);
        // Every info field and trackInfoShown are set before dialog 2 is shown.
        this.this$0.showDialog(2);
    }
}
