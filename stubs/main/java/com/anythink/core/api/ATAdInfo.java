// Stand-in for TopOn's info on a shown ad: the placement it came from.
package com.anythink.core.api;

public class ATAdInfo {
    private final String placementId;

    ATAdInfo(String placementId) {
        this.placementId = placementId;
    }

    @Override
    public String toString() {
        return "ATAdInfo{placementId=" + placementId + "}";
    }
}
