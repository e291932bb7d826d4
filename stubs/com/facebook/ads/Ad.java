// Stand-in for Facebook Audience Network (com.facebook.ads): an ad, as handed to the listener's calls.
package com.facebook.ads;

public interface Ad {
}
