// Stand-in for the AdMob mediation adapter class, used only to key network extras.
package com.google.ads.mediation.admob;

public final class AdMobAdapter {
}
