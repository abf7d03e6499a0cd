/*
 * Static helpers that join strings or add integers, holding no state.
 */
package app.text;

import androidx.fragment.app.Fragment;

import shared.support.core.text.TextSizes;

import org.xmlpull.v1.XmlPullParser;

/** String concatenation helpers. */
public class TextBuilder {
    public static int sumInts(int intA, int intB, int intC, int intD) {
        // Only intA passes through TextSizes.sizeOf before the plain sum, and int overflow wraps.
        return TextSizes.sizeOf(intA) + intB + intC + intD;
    }

    public static int lengthPlus(String str, int intP) {
        // String.valueOf turns null into "null", so lengthPlus(null, 2) gives 6.
        return String.valueOf(str).length() + intP;
    }

    public static String concatWithFragment(String str, Fragment fragment, String strB) {
        // The fragment is joined through its toString(), and a null value becomes "null".
        return str+fragment+strB;
    }

    public static String concat(String str, String strB) {
        return str+strB;
    }

    public static String concat3(String strA, String strB, String strC) {
        return strA+strB+strC;
    }

    public static String appendPosition(XmlPullParser pullParser, StringBuilder stringBuilder, String string) {
        // Changes the caller's builder and returns all of its content, not just the appended part.
        stringBuilder.append(pullParser.getPositionDescription());
        stringBuilder.append(string);
        return stringBuilder.toString();
    }

    public static StringBuilder newBuilder(String str) {
        return new StringBuilder().append(str);
    }
}
