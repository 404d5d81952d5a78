/*
 * Plain holder pairing an int code with a label and flag.
 */
package app.model2;

public class FlaggedValue {

  public int code;
  public String label;
  public boolean enabled;

  public FlaggedValue() {
  }

  public FlaggedValue(int code) {
    this.code = code;
  }
}
