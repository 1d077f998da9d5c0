package com.ralsadex.commons;

import static org.junit.Assert.*;

import com.ralsadex.commons.cache.MemcachedSupport;
import com.ralsadex.commons.code.WmlDecoder;
import com.ralsadex.commons.code.WmlEncoder;
import com.ralsadex.commons.code.XmlCoder;
import com.ralsadex.commons.config.XMLConfigManger;
import com.ralsadex.commons.database.DbManager;
import com.ralsadex.commons.security.MD5Encoder;
import com.ralsadex.commons.security.RandomGUID;
import com.ralsadex.commons.security.RandomPasswd;
import com.ralsadex.commons.security.XORCoder;

import java.io.File;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.junit.Test;

/** The server-side commons against memcached and MariaDB on 127.0.0.1 (stubs/start-services.sh). */
public class CommonsTest {

	@Test
	public void memcachedStoresUnderHashedKeys() {
		// A raw newline is not a valid memcached key, so this key is stored only if the store
		// passes it on in another form.
		String key = "F_SERVER_RES\nuserId=" + System.nanoTime();
		assertTrue(MemcachedSupport.setMemCachedObj(key, "first", MemcachedSupport.S_F_MINUTE));
		assertEquals("first", MemcachedSupport.getMemCachedObj(key));
		// add refuses a key that is there, replace needs one
		assertFalse(MemcachedSupport.addMemCachedObj(key, "second"));
		assertTrue(MemcachedSupport.replaceMemCachedObj(key, "second"));
		assertTrue(MemcachedSupport.setMemCachedObj(key + "b", 7));
		// A missing key is left out of the result map instead of mapping to null, hence two
		// entries.
		Map multi = MemcachedSupport.getMultiCachedObjs(new String[] {key, key + "b", key + "missing"});
		assertEquals("second", multi.get(key));
		assertEquals(7, multi.get(key + "b"));
		assertEquals(2, multi.size());
		assertTrue(MemcachedSupport.clearMemCachedObj(key));
		assertNull(MemcachedSupport.getMemCachedObj(key));
		// After the clear, replace has nothing to replace and fails.
		assertFalse(MemcachedSupport.replaceMemCachedObj(key, "third"));
		// An empty key array gives null, not an empty map.
		assertNull(MemcachedSupport.getMultiCachedObjs(new String[0]));
		assertTrue(MemcachedSupport.checkState());
	}

	@Test
	public void dbManagerQueriesPagesAndUpdatesThroughPool() {
		DbManager db = new DbManager();
		// Clears earlier runs' rows so the inserted ids 1 to 5 cannot collide.
		db.preparedUpdate("proxool.tcl", "delete from app_file where id < ?", new Object[] {1000});
		for (int i = 1; i <= 5; i++) {
			assertEquals(1, db.preparedUpdate("proxool.tcl", "insert into app_file (id, name) values (?, ?)",
					new Object[] {i, "file" + i}));
		}
		List rows = db.preparedQuery("proxool.tcl", "select * from app_file where id < ? ", new Object[] {1000});
		assertEquals(5, rows.size());
		// page 2 of 2 rows: rows 3 and 4, with their row number
		List page = db.preparedPageQuery("proxool.tcl", "select id, name from app_file where id > ?", 2, 2, new Object[] {0});
		assertEquals(2, page.size());
		assertEquals("file3", ((Map) page.get(0)).get("name"));
		// The row number is read through Number, so whichever integral type the driver returns
		// compares with 4.
		assertEquals(4L, ((Number) ((Map) page.get(1)).get("arownum")).longValue());
		// Only ids 4 and 5 are above 3, so two rows change.
		assertEquals(2, db.preparedUpdate("proxool.tcl", "update app_file set name = ? where id > ?", new Object[] {"x", 3}));
		assertEquals("x", DbManager.parserString(((Map) db.preparedQuery("proxool.tcl",
				"select name from app_file where id = ?", new Object[] {5}).get(0)).get("name")));
		// a failing update is rolled back and passed on
		try {
			// Id 1 is taken, so the insert fails, and row 1 must still read "file1" afterwards.
			db.preparedUpdate("proxool.tcl", "insert into app_file (id, name) values (?, ?)", new Object[] {1, "dup"});
			fail();
		} catch (Exception e) {
			assertEquals("file1", ((Map) db.preparedQuery("proxool.tcl", "select name from app_file where id = ?",
					new Object[] {1}).get(0)).get("name"));
		}
		// A null statement gives null; "12a" does not parse and gives 0; a blank date gives null.
		assertNull(db.preparedQuery("proxool.tcl", null, null));
		assertEquals(0, DbManager.parserInt("12a"));
		assertNull(DbManager.parseDate(" "));
	}

	@Test
	public void xmlConfigReadsValuesAndAttributes() throws Exception {
		// getSingleton with null and with "tcl_commontools.xml" return one instance, while another
		// file name gives a separate config.
		XMLConfigManger config = XMLConfigManger.getSingleton(null);
		assertSame(config, XMLConfigManger.getSingleton("tcl_commontools.xml"));
		assertEquals("127.0.0.1:11211", config.selectValue("memcached.server"));
		// An index in parentheses picks one of the repeated colors elements, and [@value] reads an
		// attribute instead of element text.
		assertEquals("#3CB371", config.selectValue("colors(1).default[@value]"));
		assertArrayEquals(new String[] {"white", "green"}, config.selectValues("colors.default"));
		assertEquals("commontools", XMLConfigManger.getSingleton("kq_commontools.xml").selectValue("texta"));
	}

	@Test
	public void codersRoundTrip() {
		String text = "<msg id=\"1\">空气 Ωmega & 'é'</msg>";
		// Markup characters become entities. The CJK and Greek letters become hex character
		// references whose '&' is escaped again, for example 空 to &#x7a7a; to &amp;#x7a7a;, while
		// é is kept.
		assertEquals("&lt;msg id=&quot;1&quot;&gt;&amp;#x7a7a;&amp;#x6c14; &amp;#x3a9;mega &amp; &apos;é&apos;&lt;/msg&gt;",
				XmlCoder.xmlEncoder(text));
		assertEquals(text, XmlCoder.xmlDecoder(XmlCoder.xmlEncoder(text)));
		assertEquals("Ωx", new WmlDecoder().decode(new WmlEncoder().encode("Ωx")));
		// The coded text differs, and decoding with the same key restores it.
		String xored = XORCoder.encode("{\"a\":1}", "k3");
		assertNotEquals("{\"a\":1}", xored);
		assertEquals("{\"a\":1}", XORCoder.decode(xored, "k3"));
	}

	@Test
	public void digestsAndRandomValues() throws Exception {
		MD5Encoder md5 = new MD5Encoder();
		// Digests are 32 uppercase hex digits.
		assertEquals("0CC175B9C0F1B6A831C399E269772661", md5.encode("a"));
		// a file's digest keeps its leading zero, as the text's does
		File a = File.createTempFile("md5", ".txt");
		a.deleteOnExit();
		Files.write(a.toPath(), "a".getBytes());
		assertEquals("0CC175B9C0F1B6A831C399E269772661", md5.getMd5ByFile(a));
		// The known MD5 of the empty string.
		assertEquals("D41D8CD98F00B204E9800998ECF8427E", md5.encode(""));
		HashSet<String> guids = new HashSet<String>();
		for (int i = 0; i < 20; i++) {
			// The constructor flag alternates. Each GUID must match the uppercase 8-4-4-4-12 form,
			// and all 20 must differ.
			String guid = new RandomGUID(i % 2 == 0).toString();
			assertTrue(guid, guid.matches("[0-9A-F]{8}-[0-9A-F]{4}-[0-9A-F]{4}-[0-9A-F]{4}-[0-9A-F]{12}"));
			guids.add(guid);
		}
		assertEquals(20, guids.size());
		String digits = RandomPasswd.getRandomPasswd(10, false);
		// Ten digits, all different.
		assertEquals(10, digits.chars().distinct().count());
		// more than ten digits can't all differ, so repeats are allowed
		assertTrue(RandomPasswd.getRandomPasswd(12, false).matches("[0-9]{12}"));
	}
}
