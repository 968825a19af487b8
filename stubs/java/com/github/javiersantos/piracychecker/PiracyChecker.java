// Stand-in for PiracyChecker (the licence check library, not served here). The app only keeps a
// field of this type and never builds or starts a check; there is no licence service here, so a
// check, were one added, would have to refuse.
package com.github.javiersantos.piracychecker;

public class PiracyChecker {
}
