/*
 * Checks ConfigFile's INI-style parsing from a stream and from a string, its typed getters with
 * defaults or exceptions, and that save writes back to the path given to open, so that a second
 * instance reads the same values.
 */
package com.midenor.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;

public class ConfigFileTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void readsSectionsAndSkipsWhatIsNoEntry() throws Exception {
		ConfigFile config = new ConfigFile();
		// "early=1" comes before any section, "# ..." tails are comments, spaces around '=' are
		// trimmed, and "no entry" (which has no '=') and "=x" (which has an empty key) are not
		// stored.
		config.open(new ByteArrayInputStream("early=1\n[main] # the first\nname = Ann # who\nno entry\n=x\nsize=12\nword=abc\n".getBytes(StandardCharsets.UTF_8)));

		assertEquals("Ann", config.getString("main", "name", "?"));
		assertEquals("?", config.getString("main", "early", "?"));
		assertEquals("?", config.getString("main", "no entry", "?"));
		assertEquals(12, config.getInt("main", "size", 0));
		assertEquals(Long.valueOf(12), config.getLong("main", "size", 0L));
		// A value that does not parse as a number falls back to the default.
		assertEquals(7, config.getInt("main", "word", 7));
		assertEquals(Long.valueOf(7), config.getLong("main", "missing", 7L));
		// With false, a missing entry returns the default; with true, it throws, as the next two
		// lines check.
		assertEquals(7, config.getInt("other", "size", 7, false));
		assertThrows(Exception.class, () -> config.getInt("main", "missing", 0, true));
		assertThrows(Exception.class, () -> config.getLong("other", "size", 0L, true));
	}

	@Test
	public void saveWritesBackToTheFileItOpened() throws Exception {
		String path = new File(folder.getRoot(), "game.ini").getPath();
		ConfigFile config = new ConfigFile();
		// No file exists yet at this path, so the first save creates an empty one.
		config.open(path);
		config.save();
		assertEquals(0, new File(path).length());
		config.setString("player", "name", "Bea");
		config.setInt("player", "level", 3);
		// 5000000000 exceeds the int range, so reading it back checks that the full long is
		// stored.
		config.setLong("player", "gold", 5000000000L);
		config.save();

		ConfigFile reread = new ConfigFile();
		reread.open(path);
		assertEquals("Bea", reread.getString("player", "name", ""));
		assertEquals(3, reread.getInt("player", "level", 0));
		assertEquals(Long.valueOf(5000000000L), reread.getLong("player", "gold", 0L));

		ConfigFile fromString = new ConfigFile();
		fromString.openString("[a]\nb=c\n");
		assertEquals("c", fromString.getString("a", "b", ""));
	}
}
