// Stands in for the cast companion library's cast controller interface under its obfuscated name
// (player.c); it is IVideoCastController.
package com.google.sample.castcompanionlibrary.cast.player;

public interface c extends IVideoCastController {
}
