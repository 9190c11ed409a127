// Stands in for the Tapstream library's conversion listener (obfuscated name), which Maven
// Central does not serve: it gets the attribution JSON.
package com.tapstream.sdk;

public interface e {
    public void a(String conversion);
}
