/*
 * Stand-in for the support RenderScript library, which no registry here serves. It is not a
 * renderer: the "blur" hands the input pixels through unchanged, so BlurFilter runs as written.
 */
package android.support.v8.renderscript;

public class RenderScript {
    public static RenderScript create(android.content.Context context) {
        return new RenderScript();
    }

    public void destroy() {
    }
}
