// Stand-in for the Instreamatic Adman SDK, which no package registry serves: the kind of ad asked for.
package com.instreamatic.adman;

public enum Type {
    VOICE
}
