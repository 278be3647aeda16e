/*
 * Parses CSV text into rows of cell strings in the constructor, then answers cell lookups by row
 * and column. Each line goes through a small state machine that handles quoted cells and doubled
 * quotes inside them. The text is split on newlines before parsing, so a quoted cell cannot span
 * lines.
 */
package app.storage;

import java.util.Vector;

public class CsvParser {
    private final Vector<Vector<String>> rows;

    public CsvParser(String csvString) {
        // Trimming the whole text drops leading and trailing blank lines; trimming each line also
        // strips the '\r' of a CRLF ending.
        csvString = csvString.trim();

        rows = new Vector<Vector<String>>();

        String[] lines = csvString.split("\n");
        for (String line : lines) {
            rows.add(parseLine(line.trim()));
        }
    }

    private Vector<String> parseLine(String line) {
        Vector<String> row = new Vector<String>();

        int state = 0;
        int i = 0;
        int j = 0;

        final int OUTSIDE = 0;
        final int INSIDE_QUOTED = 1;
        // INSIDE_QUOTED_MAYBE follows a quote seen inside a quoted cell: a second quote adds a
        // literal quote and stays quoted, and a comma ends the cell.
        final int INSIDE_QUOTED_MAYBE = 2;

        while (i < line.length()) {
            char c = line.charAt(i);

            if (state == OUTSIDE) {
                if (c == '"') {
                    state = INSIDE_QUOTED;
                } else if (c == ',') {
                    row.add("");
                    j++;
                } else {
                    // A cell gets its entry on its first character or from the comma that ends it,
                    // so "a," gives ["a", ""], ",a" gives ["", "a"] and an empty line gives an
                    // empty row.
                    if (row.size() <= j) {
                        row.add("");
                    }
                    row.set(j, row.get(j)+c);
                }
            } else if (state == INSIDE_QUOTED) {
                if (c == '"') {
                    state = INSIDE_QUOTED_MAYBE;
                } else {
                    if (row.size() <= j) {
                        row.add("");
                    }
                    row.set(j, row.get(j)+c);
                }
            } else if (state == INSIDE_QUOTED_MAYBE) {
                if (c == '"') {
                    if (row.size() <= j) {
                        row.add("");
                    }
                    row.set(j, row.get(j)+"\"");
                    state = INSIDE_QUOTED;
                } else if (c == ',') {
                    row.add("");
                    j++;
                    state = OUTSIDE;
                } else {
                    // the character after a closing quote is dropped
                    state = OUTSIDE;
                }
            }

            i++;
        }

        Vector<String> rowCopy = new Vector<String>();
        rowCopy.addAll(row);

        return rowCopy;
    }

    public int getRowCount() {
        return rows.size();
    }

    public String getCell(int row, int col) {
        Vector<String> rowData = rows.get(row);
        // Columns past the end of a short row read as ""; a row index out of range still throws.
        if (col >= rowData.size()) {
            return "";
        }
        return rowData.get(col);
    }
}
