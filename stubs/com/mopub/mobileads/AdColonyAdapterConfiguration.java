// Stand-in for MoPub's AdColony adapter: only its class name is read.
package com.mopub.mobileads;

public final class AdColonyAdapterConfiguration {
}
