/*
 * Holds an int as a linked chain of nodes, one per character of its decimal text, each character
 * stored XORed with a random key that changes after every write. set rebuilds the chain from the
 * first character, getString XORs each node back and joins the chain, and getInt parses that text.
 */
package app.storage;

public class ObfuscatedInt {
    private long encryptedValue = 0;
    private long key = 0;

    private ObfuscatedInt next;

    public ObfuscatedInt() {
        this(0, 0);
    }

    public ObfuscatedInt(int value) {
        this(value, 0);
    }

    private ObfuscatedInt(int value, int chunkIdx) {
        setChunk(value, chunkIdx);
    }

    // 暗号強度が保証されていないので大事なデータに使うな
    private void rekey() {

        long prevKey = key;
        // newKey lies in [0, Integer.MAX_VALUE).
        long newKey = (long)(Math.random() * Integer.MAX_VALUE);
        // XORing with prevKey ^ newKey changes the key without changing the decoded value: (v ^
        // prevKey) ^ prevKey ^ newKey = v ^ newKey.
        encryptedValue = encryptedValue ^ (prevKey ^ newKey);

        key = newKey;
    }

    // stores one decimal digit of the value per link, XORed with a rolling key
    public void setChunk(int value, int chunkIdx) {

        String valueStr = String.valueOf(value);

        int i = chunkIdx;
        // For -42, chunk 0 holds '-', chunk 1 '4' and chunk 2 '2', so getString rebuilds "-42".
        encryptedValue = valueStr.charAt(i) ^ key;

        i++;

        if (i < valueStr.length()) {
            // Each later character gets a fresh node that replaces the old chain, so setting a
            // shorter value drops the old tail.
            next = new ObfuscatedInt(value, i);
        } else {
            next = null;
        }

        rekey();
    }

    public void set(int value) {
        setChunk(value,0);
    }
    public void add(int toAdd) {
        set(getInt() + toAdd);
    }

    public String getString() {
        long s = encryptedValue ^ key;
        String str = fromCodePoints(s);
        if (next != null) {
            str += next.getString();
        }
        return str;
    }

    public int getInt() {
        return Integer.parseInt(getString());
    }

    // builds a string from the given code points
    public static String fromCodePoints(long... codePoints) {
        StringBuilder builder = new StringBuilder(codePoints.length);
        for (long codePoint : codePoints) {
            builder.append(Character.toChars((int)codePoint));
        }
        return builder.toString();
    }
}
