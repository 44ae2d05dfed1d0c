/* Stand-in for the Bukkit API's Configuration: a YAML file read with SnakeYAML, its values found by paths of names split on '.'. */
package org.bukkit.util.config;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.yaml.snakeyaml.Yaml;

public class Configuration {
	private final File file;
	private Object root;

	public Configuration(File file) {
		this.file = file;
	}

	public void load() {
		try (Reader reader = new FileReader(file)) {
			root = new Yaml().load(reader);
		} catch (FileNotFoundException e) {
			root = null;
		} catch (IOException e) {
			// On any other read error this stub throws, where Bukkit's Configuration falls back to
			// an empty root; a missing file leaves every lookup null either way.
			throw new UncheckedIOException(e);
		}
	}

	private Object get(String path) {
		Object node = root;
		for (String name : path.split("\\.")) {
			if (!(node instanceof Map)) {
				return null;
			}
			node = ((Map<?, ?>) node).get(name);
		}
		return node;
	}

	public String getString(String path) {
		return getString(path, null);
	}

	public String getString(String path, String def) {
		Object value = get(path);
		return value == null ? def : value.toString();
	}

	public List<String> getKeys(String path) {
		Object value = get(path);
		if (!(value instanceof Map)) {
			return null;
		}
		List<String> keys = new ArrayList<String>();
		for (Object key : ((Map<?, ?>) value).keySet()) {
			keys.add(key.toString());
		}
		return keys;
	}

	public List<String> getStringList(String path, List<String> def) {
		Object value = get(path);
		if (!(value instanceof List)) {
			return def;
		}
		List<String> list = new ArrayList<String>();
		for (Object item : (List<?>) value) {
			list.add(item == null ? null : item.toString());
		}
		return list;
	}
}
