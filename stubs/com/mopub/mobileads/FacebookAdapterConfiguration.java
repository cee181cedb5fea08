// Stand-in for MoPub's Audience Network adapter: only its class name is read.
package com.mopub.mobileads;

public final class FacebookAdapterConfiguration {
}
