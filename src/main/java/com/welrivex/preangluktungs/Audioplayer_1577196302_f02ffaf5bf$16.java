package com.welrivex.preangluktungs;

final class Audioplayer_1577196302_f02ffaf5bf$16 implements AudioResolver.Listener {
    final Audioplayer_1577196302_f02ffaf5bf this$0;
    final AudioItem item;

    Audioplayer_1577196302_f02ffaf5bf$16(Audioplayer_1577196302_f02ffaf5bf this$0, AudioItem item) {
        this.this$0 = this$0;
        this.item = item;
    }

    @Override
    public final void onResolved(ResolvedAudio result) {
        // Passes the item and the resolved result to the outer activity.
        Audioplayer_1577196302_f02ffaf5bf.access$3300(this.this$0, this.item, result);
    }

    @Override
    public final void onStatus(String temporaryUriString, int requestId) {
        // Only request ids -3 and -1 store the temporary URI. All other ids are ignored.
        if (requestId == -3 || requestId == -1) {
            this.this$0.temporaryUriString = temporaryUriString;
        }
    }
}
