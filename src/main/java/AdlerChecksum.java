/**
 * Computes an Adler-32 checksum that continues from a previous value. The low 16 bits hold s1, the
 * running byte sum, and the high 16 bits hold s2, the sum of the s1 values, both kept modulo
 * 65521. A null buffer returns 1, which is the value to start from. A len of zero or less returns
 * adler unchanged, packed back from its two halves. Bytes from index onward are added sixteen at a
 * time and then singly. For example, starting at 1 and adding 'a' (97) gives s1 = 98 and s2 = 98,
 * so the result is 0x00620062.
 */
final class AdlerChecksum {
    static long updateAdler32(long adler, byte[] buf, int index, int len) {
        if(buf == null) {
            return 1L;
        } else {
            long s1 = adler & 65535L;
            long s2 = adler >> 16 & 65535L;

            while(len > 0) {
                // the sums are reduced modulo 65521 after every block of at most 5552 bytes
                int chunk = len < 5552 ? len : 5552;
                len -= chunk;

                for(; chunk >= 16; chunk -= 16) {
                    s1 += buf[index++] & 255;
                    s2 += s1;
                    s1 += buf[index++] & 255;
                    s2 += s1;
                    s1 += buf[index++] & 255;
                    s2 += s1;
                    s1 += buf[index++] & 255;
                    s2 += s1;
                    s1 += buf[index++] & 255;
                    s2 += s1;
                    s1 += buf[index++] & 255;
                    s2 += s1;
                    s1 += buf[index++] & 255;
                    s2 += s1;
                    s1 += buf[index++] & 255;
                    s2 += s1;
                    s1 += buf[index++] & 255;
                    s2 += s1;
                    s1 += buf[index++] & 255;
                    s2 += s1;
                    s1 += buf[index++] & 255;
                    s2 += s1;
                    s1 += buf[index++] & 255;
                    s2 += s1;
                    s1 += buf[index++] & 255;
                    s2 += s1;
                    s1 += buf[index++] & 255;
                    s2 += s1;
                    s1 += buf[index++] & 255;
                    s2 += s1;
                    s1 += buf[index++] & 255;
                    s2 += s1;
                }

                for(; chunk != 0; --chunk) {
                    s1 += buf[index++] & 255;
                    s2 += s1;
                }

                s1 %= 65521L;
                s2 %= 65521L;
            }

            return s2 << 16 | s1;
        }
    }
}
