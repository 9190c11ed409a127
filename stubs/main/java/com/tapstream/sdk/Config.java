// Stands in for the Tapstream install-attribution library's config (com.tapstream.sdk.Config),
// which Maven Central does not serve.
package com.tapstream.sdk;

public class Config {
    boolean fireAutomaticInstallEvent;
    boolean fireAutomaticOpenEvent;

    public void setFireAutomaticInstallEvent(boolean fireAutomaticInstallEvent) {
        this.fireAutomaticInstallEvent = fireAutomaticInstallEvent;
    }

    public void setFireAutomaticOpenEvent(boolean fireAutomaticOpenEvent) {
        this.fireAutomaticOpenEvent = fireAutomaticOpenEvent;
    }
}
