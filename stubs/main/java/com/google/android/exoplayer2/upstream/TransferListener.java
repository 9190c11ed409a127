// Stand-in for ExoPlayer 2.8's TransferListener: only its type is named.
package com.google.android.exoplayer2.upstream;

public interface TransferListener<S> {
}
