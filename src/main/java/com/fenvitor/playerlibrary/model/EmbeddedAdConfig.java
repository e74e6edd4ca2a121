package com.fenvitor.playerlibrary.model;

/**
 * A triggered ad played inside the player rather than in its own screen.
 */
public abstract class EmbeddedAdConfig extends TriggeredAdConfig {
}
