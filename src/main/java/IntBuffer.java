//一个int数据
public final class IntBuffer {

    int[] data;
	//开始位置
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
