/* Stand-in for the Audience Network SDK (com.facebook.ads), which no registry here serves. */
package com.facebook.ads;

/** An ad that a listener reports on. */
public interface Ad {
}
