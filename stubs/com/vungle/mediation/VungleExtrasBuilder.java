// Stand-in for Vungle's VungleExtrasBuilder: puts the placement ids into the network extras Bundle.
package com.vungle.mediation;

import android.os.Bundle;

public final class VungleExtrasBuilder {

    private final String[] placements;

    public VungleExtrasBuilder(String[] placements) {
        this.placements = placements;
    }

    public Bundle build() {
        Bundle bundle = new Bundle();
        bundle.putStringArray("allPlacements", placements);
        return bundle;
    }
}
