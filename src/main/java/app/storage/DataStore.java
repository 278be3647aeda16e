/*
 * Keeps typed key-value data in memory and saves it as one checksummed, compressed record in a
 * libGDX Preferences profile. The constructor loads the record: the Base64 deflated JSON under
 * "data" is decompressed, and its digit sum, together with the time under "t", must reproduce the
 * hash under "d" before any value is applied; otherwise the listener's onInvalid fires. save
 * serializes the maps to JSON, skips writing when the compressed text equals that of the previous
 * save, and otherwise stores data, time and hash in one flush. Each value travels as a "key:value"
 * string in a per-type JSON array.
 */
package app.storage;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;

import java.io.IOException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.simple.parser.ParseException;

public class DataStore {
    private final Preferences prefs;

    private static String TAG = "GData";
    // Splits joined array elements: only a '-' after a digit separates two of them.
    private static final String ARRAY_SEPARATOR = "(?<=\\d)-";
    private final Listener listener;

    private final Map<String,Integer> intValues;
    private final Map<String,Boolean> boolValues;
    private final Map<String,String> stringValues;
    private final Map<String,String> arrayValues;
    private final Map<String,ObfuscatedInt> digitCounters;

    /**
     * Compressed text from the previous save call, used to skip identical writes; load never sets
     * it, so the first save after construction always writes.
     */
    private String lastSavedData;

    /**
     * Maps (digit sum, save time) to the stored "d" string; saving and loading must use the same
     * function, or no saved record passes the check.
     */
    private Checksum checksum;

    public DataStore(String profile, Listener listener, Checksum checksum) {
        prefs = Gdx.app.getPreferences(profile);

        this.listener = listener;

        // With no Checksum given, the hash is the MD5 hex of digitSum + time minus a fixed offset,
        // summed in long arithmetic.
        if (checksum == null) {
            checksum = new Checksum() {
                @Override
                public String compute(int digitSum, long time) {
                    return md5(String.valueOf(digitSum + time - 1234123));
                }
            };
        }

        this.checksum = checksum;

        intValues = new HashMap<String,Integer>();
        boolValues = new HashMap<String,Boolean>();
        stringValues = new HashMap<String,String>();
        arrayValues = new HashMap<String,String>();
        digitCounters = new HashMap<String,ObfuscatedInt>();

        // Loading comes last because applyJson fills the maps, which must exist by then, through
        // the setters.
        load();
    }

    private void load() {
        // Preferences.getString returns "" for a missing key, so a fresh profile loads nothing and
        // raises no onInvalid.
        String data = prefs.getString("data");

        if(data.isEmpty()) {
            return;
        }

        String decompressedData;

        try {
            decompressedData = Compression.decompressString(data);
            // The check runs on the decompressed JSON because save hashes the JSON before
            // compressing it.
            if (isValid(decompressedData)) {
                applyJson(decompressedData);
            } else {
                notifyLoadFailed();
            }
        } catch (IOException e) {
            e.printStackTrace();
            // An inflate failure is reported the same way as a checksum mismatch.
            notifyLoadFailed();
        }
    }

    private void notifyLoadFailed() {
        if (listener != null) {
            listener.onInvalid();
        }
    }

    /**
     * Applies saved JSON through the same setters callers use. "dig" may be absent, but "int",
     * "bool", "string" and "arr" must be present. A JSON parse error is only printed, and the maps
     * stay as they were.
     */
    private void applyJson(String json) {
        org.json.simple.parser.JSONParser parser = new org.json.simple.parser.JSONParser();

        try {
            org.json.simple.JSONObject data = (org.json.simple.JSONObject)parser.parse(json);

            org.json.simple.JSONArray dig = (org.json.simple.JSONArray)data.get("dig");
            if (dig != null) {// "dig" may be absent from the saved data
                for (String item : (ArrayList<String>)dig) {
                    // The key is the text before the first ':' and the value the text up to the
                    // next one; an item with no ':' is skipped.
                    String[] v = item.split(":");
                    if (v.length > 1) {
                        setDigit(v[0], Integer.parseInt(v[1]));
                    }
                }
            }

            ArrayList<String> ints = (org.json.simple.JSONArray)data.get("int");
            for (String item : ints) {
                String[] v = item.split(":");
                if (v.length > 1) {
                    setInt(v[0], Integer.parseInt(v[1]));
                }
            }

            ArrayList<String> bools = (org.json.simple.JSONArray)data.get("bool");
            for (String item : bools) {
                String[] v = item.split(":");
                if (v.length > 1) {
                    // Booleans are saved as 1 or 0; any other number loads as false.
                    setBool(v[0], Integer.parseInt(v[1]) == 1);
                }
            }

            ArrayList<String> strings = (org.json.simple.JSONArray)data.get("string");
            for (String item : strings) {
                // A string value may itself hold ':', so only the first one ends the key.
                String[] v = item.split(":", 2);
                if (v.length > 1) {
                    setString(v[0], v[1]);
                }
            }

            ArrayList<String> arr = (org.json.simple.JSONArray)data.get("arr");
            for (String item : arr) {
                // An empty array is saved as "key:", which split(":") turns into a single element,
                // so the item is skipped and getArray falls back to an empty array for the missing
                // key.
                String[] v = item.split(":");
                if (v.length > 1) {
                    // "3--4-5" splits into "3", "-4" and "5", since the '-' right after another
                    // '-' belongs to the number that follows.
                    String[] split = v[1].split(ARRAY_SEPARATOR);
                    int[] intArr = new int[split.length];
                    for (int i =0; i < split.length; i++) {
                        intArr[i] = Integer.parseInt(split[i]);
                    }
                    setArray(v[0], intArr);
                }
            }

        } catch (ParseException e) {
            e.printStackTrace();
        }
    }



    /**
     * Recomputes the checksum from the JSON's digit sum and the stored time and compares it with
     * the stored hash string.
     */
    private boolean isValid(String decompressedData) {
        int digitSum = digitSum(decompressedData);

        long t = prefs.getLong("t");

        String hashed = prefs.getString("d");

        if (!hashed.equals(this.checksum.compute(digitSum, t))) {
            return false;
        }

        return true;
    }

    public void save() {
        Gdx.app.log(TAG, "Flush");

        // The hash is taken over this uncompressed JSON, the form that isValid checks after
        // decompressing.
        String json = serialize();

        try {
            String compressed = Compression.compressToString(json);

            boolean isSameAsLastSavedData = lastSavedData != null && lastSavedData.equals(compressed);

            // Comparing the compressed text avoids rewriting preferences, and firing onSaved, when
            // nothing changed since the previous save call.
            if (!isSameAsLastSavedData) {

                // Data, save time in milliseconds and hash go into the same flush, so a later load
                // reads a matching set.
                long t = (new Date()).getTime();

                int digitSum = digitSum(json);

                String d = this.checksum.compute(digitSum, t);

                prefs.putString("data", compressed);

                prefs.putLong("t", t);
                prefs.putString("d", d);

                prefs.flush();

                if (listener != null) {
                    listener.onSaved();
                }
            } else {
                Gdx.app.log(TAG, "cancel Flush, same data");
            }

            lastSavedData = compressed;

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the lowercase hex MD5 of input; BigInteger.toString(16) drops leading zeros, so the
     * result can be shorter than 32 characters. Gives null for null input or when no MD5 provider
     * exists.
     */
    private static String md5(String input)
    {
        String md5 = null;

        if(null == input) return null;

        try {
            //Create MessageDigest object for MD5
            MessageDigest digest = MessageDigest.getInstance("MD5");

            //Update input string in message digest
            digest.update(input.getBytes(), 0, input.length());

            //Converts message digest value in base 16 (hex)
            md5 = new BigInteger(1, digest.digest()).toString(16);

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return md5;
    }

    public void setDigit(String key, int val) {
        ObfuscatedInt obfuscatedInt;
        if (digitCounters.containsKey(key)) {
            obfuscatedInt = digitCounters.get(key);
        } else {
            obfuscatedInt = new ObfuscatedInt();
            digitCounters.put(key, obfuscatedInt);
        }
        obfuscatedInt.set(val);
    }

    /**
     * Writes each map as a JSON array of "key:value" strings under "dig", "int", "bool", "string"
     * and "arr", the layout applyJson reads back; entries appear in HashMap iteration order.
     */
    public String serialize() {
        org.json.simple.JSONObject data = new org.json.simple.JSONObject();

        ArrayList<String> digitCounterList = new org.json.simple.JSONArray();
        for (Map.Entry<String, ObfuscatedInt> entry : digitCounters.entrySet()) {
            String key = entry.getKey();
            // Digit counters are decoded here and written as plain decimal text.
            int val = entry.getValue().getInt();

            digitCounterList.add(key+":"+String.valueOf(val));
        }
        data.put("dig", digitCounterList);

        ArrayList<String> intList = new org.json.simple.JSONArray();
        for (Map.Entry<String, Integer> entry : intValues.entrySet()) {
            String key = entry.getKey();
            int val = entry.getValue();

            intList.add(key+":"+String.valueOf(val));
        }
        data.put("int", intList);

        ArrayList<String> boolList = new org.json.simple.JSONArray();
        for (Map.Entry<String, Boolean> entry : boolValues.entrySet()) {
            String key = entry.getKey();
            int val = entry.getValue() ? 1 : 0;

            boolList.add(key+":"+String.valueOf(val));
        }
        data.put("bool", boolList);

        ArrayList<String> stringList = new org.json.simple.JSONArray();
        for (Map.Entry<String, String> entry : stringValues.entrySet()) {
            String key = entry.getKey();
            String val = entry.getValue();

            stringList.add(key+":"+val);
        }
        data.put("string", stringList);

        ArrayList<String> arrayList = new org.json.simple.JSONArray();
        for (Map.Entry<String, String> entry : arrayValues.entrySet()) {
            String key = entry.getKey();
            String val = entry.getValue();

            arrayList.add(key+":"+val);
        }
        data.put("arr", arrayList);

        return data.toJSONString();
    }

    /**
     * Adds every maximal run of digits as an integer, plus the string length: "a12b3" gives 12 + 3
     * + 5 = 20. The sum wraps as int arithmetic does, and so does a run above Integer.MAX_VALUE.
     */
    private static int digitSum(String json) {
        int sum = 0;
        // digitStr starts as "0", so a non-digit with no run before it adds BigInteger("0") = 0;
        // BigInteger accepts runs of any length.
        String digitStr = "0";
        for (int i = 0; i < json.length(); i++) {
            char c = json.charAt(i);
            if (Character.isDigit(c)) {
                digitStr += c;
            } else {
                sum += new BigInteger(digitStr).intValue();
                digitStr = "0";
            }
        }

        // Adds a run that reaches the end of the string, since no later non-digit closes it.
        sum += new BigInteger(digitStr).intValue();

        sum += json.length();
        return sum;
    }

    public  void setInt(String key, int v) {
        intValues.put(key, v);
    }

    /**
     * A stored value is returned even when it equals defVal; defVal is used only for keys never
     * set.
     */
    public int getInt(String key, int defVal) {
        if (intValues.containsKey(key)) {
            return intValues.get(key);
        }
        return defVal;
    }

    public void setBool(String key, boolean v) {
        boolValues.put(key, v);
    }

    public void setString(String key, String v) {
        stringValues.put(key, v);
    }

    /**
     * Elements are joined with '-', e.g. {1, 20, 3} becomes "1-20-3" and {-1, -2} "-1--2".
     */
    public void setArray(String key, int[] val) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < val.length; i++) {
            sb.append(val[i]);
            if (i < val.length - 1) {
                sb.append("-");
            }
        }
        arrayValues.put(key, sb.toString());
    }

    /**
     * Undoes setArray: an absent key or the empty text saved for a zero-length array gives int[0],
     * and "-1--2" parses back to {-1, -2}.
     */
    public int[] getArray(String key) {
        if (!arrayValues.containsKey(key)) {
            return new int[0];
        }

        String joinedStr = arrayValues.get(key);
        if (joinedStr.isEmpty()) {
            return new int[0];
        }
        String[] split = joinedStr.split(ARRAY_SEPARATOR);

        int[] intArr = new int[split.length];
        for (int i = 0; i < split.length; i++) {
            intArr[i] = Integer.parseInt(split[i]);
        }
        return intArr;
    }

    /**
     * Must be deterministic, since load recomputes it from the JSON digit sum and the stored time
     * in milliseconds and compares strings.
     */
    public interface Checksum {
        String compute(int digitSum, long time);
    }

    public interface Listener {
        // saved data failed the checksum or could not be read
        void onInvalid();
        /**
         * Called only after a save that wrote to preferences, not when identical data was skipped.
         */
        void onSaved();
    }
}
