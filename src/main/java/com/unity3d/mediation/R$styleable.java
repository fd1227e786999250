/*
 * Declares R$styleable as a holder of public static final int arrays, each grouping a fixed list
 * of integers under one name; the private constructor prevents instances.
 */
package com.unity3d.mediation;

public final class R$styleable {
  private R$styleable() {}

  public static final int[] ColorStateListItem = {
    16843173, 16843551, 16844359, 2130968625, 2130969164
  };
  public static final int[] AppAttrPair = {
    2130969163, 2130969592
  };
  public static final int[] MixedAttrs = {
    16842931, 2130969175, 2130969176, 2130969177, 2130969222, 2130969231, 2130969232
  };
  /**
   * The seven values run consecutively, each one greater than the previous, from 2130969064 to
   * 2130969070.
   */
  public static final int[] ConsecutiveAppAttrs = {
    2130969064, 2130969065, 2130969066, 2130969067, 2130969068, 2130969069, 2130969070
  };
  public static final int[] FrameworkAndAppAttrs = {
    16844082, 16844083, 16844095, 16844143, 16844144, 2130969062, 2130969071, 2130969072,
    2130969073, 2130969780
  };
  public static final int[] GradientColor = {
    16843165, 16843166, 16843169, 16843170,
    16843171, 16843172, 16843265, 16843275,
    16844048, 16844049, 16844050, 16844051
  };
  public static final int[] GradientColorItem = {
    16843173, 16844052
  };
}
