/*
 * Stand-in for the support RenderScript library, which no registry here serves. It is not a
 * renderer: the "blur" hands the input pixels through unchanged, so BlurFilter runs as written.
 */
package android.support.v8.renderscript;

public class ScriptIntrinsicBlur {
    private Allocation input;

    public static ScriptIntrinsicBlur create(RenderScript rs, Element element) {
        return new ScriptIntrinsicBlur();
    }

    public void setRadius(float radius) {
    }

    public void setInput(Allocation input) {
        this.input = input;
    }

    public void forEach(Allocation output) {
        System.arraycopy(input.pixels, 0, output.pixels, 0, output.pixels.length);
    }

    public void destroy() {
    }
}
