package com.cyviren.compass.lib_business_share_resource;

/** Data-binding ids of the variables that the share-resource layouts bind (0 stands for all). */
public class BR {
  public static final int _all = 0;

  public static final int adapter = 1;

  public static final int editing = 2;

  public static final int empty = 3;

  public static final int enabled = 4;

  public static final int fileSize = 5;

  public static final int followInfo = 6;

  public static final int followed = 7;

  public static final int following = 8;

  public static final int info = 9;

  public static final int itemHandler = 10;

  public static final int listener = 11;

  public static final int refreshFooter = 12;

  public static final int refreshHeader = 13;

  public static final int showEmpty = 14;

  public static final int subtitle = 15;

  public static final int text = 16;

  public static final int title = 17;

  public static final int viewModel = 18;

  public static final int visible = 19;
}
