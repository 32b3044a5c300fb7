//一个int数据
public final class IntBuffer {

    int[] data;
	//宽度（也是扫描行长度）
    int offset;

    int length = 0;

    public IntBuffer() {
        data = null;
        offset = 0;
    }

    public final void set(int[] inIntData, int inOffset, int inLength) {
        data = inIntData;
        offset = inOffset;
        length = inLength;
    }
}
