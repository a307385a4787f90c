/*
 * Implements the RC4 stream cipher. The constructor runs the key schedule, permuting a 256-byte
 * state driven by the key bytes. encrypt XORs the input with keystream bytes drawn from that
 * state. Indices x and y are carried across calls, so successive calls continue one stream.
 */
package com.almetia.ecalllite.util;

public class RC4 {
    private final byte[] state;
    /**
     * Keystream indices, starting at 0 and saved after each encrypt call.
     */
    private int x, y;

    public RC4(byte[] code) {
        state = new byte[256];
        for (int i = 0; i < 256; i++) {
            state[i] = (byte) i;
        }
        for (int i = 0, j = 0; i < 256; i++) {
            // Key bytes are reused cyclically through i % code.length, so an empty key array
            // throws ArithmeticException.
            j = ((j + (state[i] & 0xff) + (code[i % code.length] & 0xff)) & 0xff);
            byte temp = state[i];
            state[i] = state[j];
            state[j] = temp;
        }
        System.out.println(state);
    }

    /**
     * Each call advances the shared state, so encrypting the same bytes twice on one instance
     * gives different output; decrypting needs a new instance with the same key at the same stream
     * position. Always returns 0.
     */
    public int encrypt(byte[] source, int sourceOffset, byte[] target, int targetOffset, int length) {
        int tempx = x;
        int tempy = y;
        byte[] temp = state;
        for (int i = 0; i < length; i++) {
            tempx++;
            tempx &= 0xff;
            tempy = ((tempy + (temp[tempx] & 0xff)) & 0xff);
            byte swap = temp[tempx];
            temp[tempx] = temp[tempy];
            temp[tempy] = swap;
            target[targetOffset + i] = (byte) (temp[((temp[tempx] & 0xff) + (temp[tempy] & 0xff) & 0xff)]
                    ^ (source[sourceOffset + i] & 0xff));
        }
        x = tempx;
        y = tempy;
        return 0;
    }

    public int decrypt(byte[] source, int sourceOffset, byte[] target, int targetOffset, int length) {
        // XOR with the same keystream is its own inverse, so decryption is the same operation.
        return encrypt(source, sourceOffset, target, targetOffset, length);
    }

    public byte[] encrypt(byte[] code) {
        byte[] result = new byte[code.length];
        encrypt(code, 0, result, 0, code.length);
        return result;
    }

    public byte[] decrypt(byte[] code) {
        byte[] result = new byte[code.length];
        decrypt(code, 0, result, 0, code.length);
        return result;
    }
}
