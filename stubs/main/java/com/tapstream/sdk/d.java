// Stands in for the Tapstream install-attribution library's config (com.tapstream.sdk, obfuscated
// member names as the app calls them), which Maven Central does not serve.
package com.tapstream.sdk;

public class d {
    boolean fireAutomaticInstallEvent;
    boolean fireAutomaticOpenEvent;

    public void a(boolean fireAutomaticInstallEvent) {
        this.fireAutomaticInstallEvent = fireAutomaticInstallEvent;
    }

    public void b(boolean fireAutomaticOpenEvent) {
        this.fireAutomaticOpenEvent = fireAutomaticOpenEvent;
    }
}
