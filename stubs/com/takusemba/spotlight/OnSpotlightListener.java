// Stand-in for Spotlight (com.takusemba.spotlight), which no registry here serves.
package com.takusemba.spotlight;

public interface OnSpotlightListener {
    void onStarted();

    void onEnded();
}
