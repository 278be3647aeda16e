/*
 * Loads a comma-separated translation table and looks up text by numeric key in the selected
 * language. The first line is skipped as a header, and each later line becomes an Entry with a key
 * and up to three language columns. Lookups scan the entries in order.
 */
package app.storage;

public class LocalizedText {
    private int language = 0;
    private com.badlogic.gdx.utils.Array<Entry> entries;

    public LocalizedText(com.badlogic.gdx.files.FileHandle file) {
        String contents = file.readString();
        String[] lines = contents.split("\n");

        entries = new com.badlogic.gdx.utils.Array<>();

        // Starts at 1 to skip the header; each later line needs an integer first column and a
        // second column, or the constructor throws.
        for (int i = 1; i < lines.length; i++) {
            entries.add(new Entry(lines[i]));
        }
    }

    public String getLocalized(int key) {
        Entry found = null;

        // When a key repeats, the first entry wins.
        for (Entry entry : entries) {
            if (entry.key == key) {
                found = entry;
                break;
            }
        }

        if (found != null) {
            // Languages 0, 1 and 2 pick the first, second and third text column; a column missing
            // from the line reads as "", while an unknown key or any other language gives null.
            if (language == 0) {
                return found.primary;
            } else if (language == 1) {
                return found.secondary;
            } else if (language == 2) {
                return found.tertiary;
            }
        }

        return null;
    }

    public void setLanguage(int lang) {
        this.language = lang;
    }

    private static class Entry {
        public int key;
        public String primary="";
        public String secondary="";
        public String tertiary="";

        public Entry(String line) {
            // A plain comma split with no quoting, so a text column cannot itself contain a comma.
            String[] split = line.split(",");

            key = Integer.parseInt(split[0]);
            primary = split[1];

            if (split.length >= 3) {
                secondary = split[2];
            }

            if (split.length >= 4) {
                tertiary = split[3];
            }
        }
    }
}
