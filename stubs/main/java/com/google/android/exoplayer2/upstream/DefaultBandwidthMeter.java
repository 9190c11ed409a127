// Stand-in for ExoPlayer 2.8's DefaultBandwidthMeter: no estimate is kept (the stand-in's track
// selection does not adapt to bandwidth).
package com.google.android.exoplayer2.upstream;

public final class DefaultBandwidthMeter implements BandwidthMeter, TransferListener<Object> {
}
