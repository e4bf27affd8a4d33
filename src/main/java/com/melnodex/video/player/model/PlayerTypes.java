/*
 * Groups a playback quality enum with two reserved enums that have no constants.
 */
package com.melnodex.video.player.model;

public class PlayerTypes {
  public enum Quality {
    STANDARD,HEIGHT,SUPER,P1080,
  }
  public enum ReservedType {
  }
  public enum ReservedMode {
  }
}
