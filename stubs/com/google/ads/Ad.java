// Stand-in for the ad SDK's Ad (com.google.ads), which no registry here serves: only what SolarScreen uses.
package com.google.ads;

/** An ad that an {@link AdListener} hears about. */
public interface Ad {
}
