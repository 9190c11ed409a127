// Stands in for the cast companion library's helpers under their obfuscated name (a.c); they are
// utils.Utils.
package com.google.sample.castcompanionlibrary.a;

import com.google.sample.castcompanionlibrary.utils.Utils;

public class c extends Utils {
}
