/* Stand-in for the Audience Network SDK (com.facebook.ads), which no registry here serves. */
package com.facebook.ads;

/** An ad's failure; the stand-ins report none, as they make no request. */
public class AdError {
}
