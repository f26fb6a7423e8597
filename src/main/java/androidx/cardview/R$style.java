/*
 * Holds fixed integer identifiers for the card view style resources, as static constants.
 */
package androidx.cardview;

public final class R$style {
  public static final int Base_CardView = 2131755023;
  
  public static final int CardView = 2131755236;
  
  public static final int CardView_Dark = 2131755237;
  
  public static final int CardView_Light = 2131755238;
  
  /**
   * Private constructor blocks instantiation.
   */
  private R$style() {}
}
