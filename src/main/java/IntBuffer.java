//一个int数据
public final class IntBuffer {

    int[] data;
	//宽度（也是扫描行长度）
    int width;

    int height = 0;

    public IntBuffer() {
        data = null;
        width = 0;
    }

    /**
     * Keeps the caller's array itself, not a copy, so later writes to it show here.
     */
    public final void set(int[] pixels, int w, int h) {
        data = pixels;
        width = w;
        height = h;
    }
}
