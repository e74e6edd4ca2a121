// Stand-in for the Instreamatic Adman SDK, which no package registry serves: the ad server region.
package com.instreamatic.adman;

public enum Region {
    GLOBAL
}
