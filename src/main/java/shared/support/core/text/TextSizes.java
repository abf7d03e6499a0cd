/*
 * Measures an int by its printed text, so Integer.MIN_VALUE gives 11.
 */
package shared.support.core.text;

public class TextSizes {
    /** The length of the number's decimal text, sign included: 3 for 120, 2 for -5. */
    public static int sizeOf(int number) {
        return String.valueOf(number).length();
    }
}
