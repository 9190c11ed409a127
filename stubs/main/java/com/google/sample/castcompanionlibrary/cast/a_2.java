// Stands in for the cast companion library's base cast manager under its obfuscated name (a; the
// file is a_2 beside the package a); it is BaseCastManager.
package com.google.sample.castcompanionlibrary.cast;

public class a_2 extends BaseCastManager {
}
