/*
 * Checks TextBuilder's small static helpers against values worked out by hand, including how they
 * treat null and negative numbers.
 */
package app.text;

import static org.junit.Assert.assertEquals;

import com.android.org.kxml2.io.KXmlParser;

import org.junit.Test;

public class TextBuilderTest {

    @Test
    public void helpersReturnWhatTheirBodiesCompute() {
        // The first number is expected to count as the length of its decimal text: 3 for 120, and
        // 2 for -5 in the next line.
        assertEquals(3 + 1 + 2 + 3, TextBuilder.sumInts(120, 1, 2, 3));
        assertEquals(2, TextBuilder.sumInts(-5, 0, 0, 0));
        assertEquals(6, TextBuilder.lengthPlus("abc", 3));
        // A null string is expected to count as the four characters of "null".
        assertEquals(5, TextBuilder.lengthPlus(null, 1));
        assertEquals("anullb", TextBuilder.concatWithFragment("a", null, "b"));
        assertEquals("ab", TextBuilder.concat("a", "b"));
        assertEquals("abc", TextBuilder.concat3("a", "b", "c"));
        assertEquals("xy", TextBuilder.newBuilder("x").append("y").toString());

        KXmlParser parser = new KXmlParser();
        StringBuilder builder = new StringBuilder("<");
        // Expects the parser's position description placed between the builder's text and the
        // suffix.
        assertEquals("<" + parser.getPositionDescription() + ">", TextBuilder.appendPosition(parser, builder, ">"));
    }
}
