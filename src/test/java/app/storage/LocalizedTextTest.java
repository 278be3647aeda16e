/*
 * Checks that LocalizedText reads a CSV whose first column is the numeric id and returns text from
 * the column picked by setLanguage, with index 0 as the default.
 */
package app.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.badlogic.gdx.files.FileHandle;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

public class LocalizedTextTest {
	@Test
	public void textsComeFromTheChosenLanguageColumn() throws Exception {
		File csv = File.createTempFile("lang", ".csv");
		csv.deleteOnExit();
		// The header row is followed by one full row and one row (id 2) that has only the id and
		// one text column.
		Files.write(csv.toPath(), "id,en,id\n1,Coins,Koin\n2,Store\n".getBytes("UTF-8"));
		LocalizedText text = new LocalizedText(new FileHandle(csv));

		assertEquals("Coins", text.getLocalized(1));
		// Language index 1 picks the third CSV column, so the language index counts text columns
		// after the id column.
		text.setLanguage(1);
		assertEquals("Koin", text.getLocalized(1));
		// A row without the column reads as empty; an unknown id as null.
		assertEquals("", text.getLocalized(2));
		assertNull(text.getLocalized(99));
	}
}
