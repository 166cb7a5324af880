package com.welrivex.preangluktungs;

final class Audioplayer_1577196302_f02ffaf5bf$18 implements Runnable {
    final Audioplayer_1577196302_f02ffaf5bf this$0;
    final AudioItem item;

    Audioplayer_1577196302_f02ffaf5bf$18(Audioplayer_1577196302_f02ffaf5bf this$0, AudioItem item) {
        this.this$0 = this$0;
        this.item = item;
    }

    @Override
    public final void run() {
        this.this$0.removeDialog(3);
        Audioplayer_1577196302_f02ffaf5bf.access$5300(this.this$0);
        // Unlike the listener path, access$5500 runs here before the fields are set.
        Audioplayer_1577196302_f02ffaf5bf.access$5500(this.this$0);
        this.this$0.infoTitle = this.item.title;
        this.this$0.infoArtist = "";
        this.this$0.infoAlbum = "";
        this.this$0.infoGenre = "";
        this.this$0.infoComment = "";
        this.this$0.infoLocation = this.item.location;
        Audioplayer_1577196302_f02ffaf5bf.access$5100(this.this$0);
        this.this$0.trackInfoShown = true;
        this.this$0.showDialog(2);
    }
}
