/*
 * The data-binding property ids of the design layouts' variables, as the binding classes send
 * them with notifyPropertyChanged (numbered in the alphabetical order of the names, 0 standing for
 * all properties).
 */
package com.github.kr328.clash.design;

public class BR {
  public static final int _all = 0;

  public static final int app = 1;

  public static final int clashRunning = 3;

  public static final int clicked = 4;

  public static final int configurationEditable = 5;

  public static final int coreVersion = 6;

  public static final int currentInBase = 7;

  public static final int currentInBaseDir = 8;

  public static final int empty = 10;

  public static final int file = 11;

  public static final int hasProfiles = 13;

  public static final int insets = 14;

  public static final int master = 15;

  public static final int mode = 16;

  public static final int processing = 21;

  public static final int profile = 22;

  public static final int profileName = 23;

  public static final int selected = 27;

  public static final int self = 28;

  public static final int surface = 29;

  public static final int tunnelStarting = 30;

  public static final int versionName = 31;
}
