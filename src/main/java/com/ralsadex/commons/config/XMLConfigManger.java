/*
 * Keeps one configuration object per file name in a static map, built on the first request and
 * reused afterwards, on top of Apache Commons Configuration. getSingleton maps a null name to
 * DEFAULT_CONFIG_FILE_NAME and builds an XML or properties configuration from the name's ending.
 * Each configuration gets a file-change reloading strategy, so later reads through selectValue and
 * selectValues pick up edits to the file; reload forces a re-read.
 */
package com.ralsadex.commons.config;

import java.util.HashMap;

import org.apache.commons.configuration.ConfigurationException;
import org.apache.commons.configuration.FileConfiguration;
import org.apache.commons.configuration.PropertiesConfiguration;
import org.apache.commons.configuration.XMLConfiguration;
import org.apache.commons.configuration.reloading.FileChangedReloadingStrategy;
import org.apache.log4j.Logger;

@SuppressWarnings({ "rawtypes", "unchecked" })
public class XMLConfigManger {

	public static final String DEFAULT_CONFIG_FILE_NAME = "tcl_commontools.xml";
	// Keyed by the file name exactly as passed, so two spellings of one path give two separate
	// instances.
	private static HashMap hashMap = new HashMap();
	private FileConfiguration config = null;
	private static Logger logger = Logger.getLogger(XMLConfigManger.class);

	private XMLConfigManger(String filename) throws ConfigurationException {
		
		// The suffix test ignores case, e.g. "App.XML" takes the XML branch.
		if (filename.toLowerCase().endsWith("xml"))
			this.config = new XMLConfiguration(filename);
		else if (filename.toLowerCase().endsWith("properties")) {
			this.config = new PropertiesConfiguration(filename);
		}
		this.config.setReloadingStrategy(new FileChangedReloadingStrategy());

		// Registers itself under its own name; getSingleton then stores the same object again
		// under that key.
		hashMap.put(filename, this);
	}

	public static XMLConfigManger getSingleton(String fileName) throws ConfigurationException {
		if (fileName == null) {
			fileName = DEFAULT_CONFIG_FILE_NAME;
		}

		if (hashMap.get(fileName) == null) {
			hashMap.put(fileName, new XMLConfigManger(fileName));
		}
		
		return ((XMLConfigManger) hashMap.get(fileName));
	}

	public String selectValue(String key) {
		return this.config.getString(key);
	}

	public String[] selectValues(String key) {
		
		return this.config.getStringArray(key);
	}

	public void reload() {
		
		this.config.reload();
	}

	public static void main(String[] args) {
		try {
			String cfgFileName = "kq_commontools.xml";
			String value = getSingleton(cfgFileName).selectValue(
					"texta");
			System.out.println(value);

			XMLConfigManger xm = getSingleton(null);
			// Polls once a second without end, so edits to the file show up through the reloading
			// strategy; "colors(1).default[@value]" reads the value attribute of default in the
			// second colors element.
			for (;;) {
				System.out.println(xm.selectValue("colors.default"));
				System.out.println(xm
						.selectValue("colors(1).default[@value]"));
				System.out.println(xm.selectValue("colors(1).default"));
				Thread.sleep(1000);
			}
		} catch (Exception e) {
			
			e.printStackTrace();
		}
	}
}
