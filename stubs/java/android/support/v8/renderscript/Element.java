/*
 * Stand-in for the support RenderScript library, which no registry here serves. It is not a
 * renderer: the "blur" hands the input pixels through unchanged, so BlurFilter runs as written.
 */
package android.support.v8.renderscript;

public class Element {
    public static Element U8_4(RenderScript rs) {
        return new Element();
    }
}
