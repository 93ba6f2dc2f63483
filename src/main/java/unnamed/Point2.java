package unnamed;

/**
 * A point with double coordinates, or a fixed text shown in its place.
 */
public final class Point2 {
  public double x, y;
  public String cachedText;
  public Point2(double x, double y) {
    cachedText = new String();
    this.x = x;
    this.y = y;
  }
  public Point2(String x_and_y) {
    cachedText = new String(x_and_y);
    x = 123456789;
    y = 123456789;
  }
  /**
   * Any non-empty cachedText is returned in place of the coordinates.
   */
  public String toString() {
    if (cachedText.equals("") == false) {
      return cachedText;
    }
    String xstr = 
      plain(roundForDisplay(new Double(x)).doubleValue());
    String ystr =
      plain(roundForDisplay(new Double(y)).doubleValue());
    int x_str_chars = xstr.length();
    int y_str_chars = ystr.length();
    int xstr_dot_int_test = xstr.indexOf(".");
    int ystr_dot_int_test = ystr.indexOf(".");
    int lastIndexPlus_xstr = xstr_dot_int_test + 4;
    int lastIndexPlus_ystr = ystr_dot_int_test + 4;
    if (lastIndexPlus_xstr >= x_str_chars) {
      lastIndexPlus_xstr  = x_str_chars;
    }
    if (lastIndexPlus_ystr >= y_str_chars) {
      lastIndexPlus_ystr = y_str_chars;
    }
    // Keeps at most three digits after the point, so 1.23456 is first rounded to 1.23556 and then
    // shown as 1.235.
    xstr = xstr.substring(0, lastIndexPlus_xstr);
    ystr = ystr.substring(0, lastIndexPlus_ystr);
    return new StringBuffer().append("(").append(xstr).append(",").append(ystr).append(")").toString();
  }
  // Adds 0.001 when the fourth decimal digit is 5 or more, so that truncating to three decimals rounds up.
  private static Double roundForDisplay(Double valueIn) {
    double i = valueIn.intValue();
    double afterDecimal = valueIn - i;
    double num_decimals = afterDecimal;
    String num_decimals_str = plain(num_decimals);
    int num_decimals_length = num_decimals_str.length();
    // A length over 5 guarantees that a fourth decimal digit exists at the dot position plus 4.
    if (
      num_decimals_length > 5 && (
      num_decimals > 1e-12)) {
      int dotPos = num_decimals_str.indexOf(".");
      dotPos += 4;
      char roundFlag = num_decimals_str.charAt(dotPos);
      if (roundFlag >= '5') {
        num_decimals = Double.parseDouble(num_decimals_str);
        num_decimals += .001;
        valueIn = new Double(num_decimals + i);
      }
    }
    return valueIn;
  }
  // Double.toString writes a value below 0.001 or from 1e7 on in scientific notation, which the
  // cuts above would misread; such a value is written out in plain digits, one below 0.001 with no
  // sign, as it shows as 0 to three decimals.
  private static String plain(double value) {
    String text = "" + value;
    if (text.indexOf('E') < 0) {
      return text;
    }
    return (long) value + ("" + (1 + Math.abs(value - (long) value))).substring(1);
  }
}
