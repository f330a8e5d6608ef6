// Stand-in for the server's SDK (see README.md): not the real client, only what CleanerThread calls.
package com.crystaldecisions.sdk.framework;

import com.crystaldecisions.sdk.exception.SDKException;
import com.crystaldecisions.sdk.occa.infostore.IInfoObject;
import com.crystaldecisions.sdk.occa.infostore.IInfoObjects;
import com.crystaldecisions.sdk.occa.infostore.IInfoStore;
import com.crystaldecisions.sdk.properties.IProperties;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

/**
 * Queries the objects of the store, kept there as <id>.<PROPERTY>=<value>. It lives beside
 * SessionMgr, which creates it, since the SDK's interfaces name no way to create one.
 */
class InfoStore implements IInfoStore {

	/**
	 * This stub reads only SELECT … FROM CI_SYSTEMOBJECTS with an optional WHERE made of = or !=
	 * tests on quoted values joined by AND, and throws SDKException for anything else. The real
	 * query language also takes other tables such as CI_INFOOBJECTS and clauses such as ORDER BY.
	 */
	private static final Pattern STATEMENT = Pattern.compile(
			"SELECT\\s+(.+?)\\s+FROM\\s+CI_SYSTEMOBJECTS(?:\\s+WHERE\\s+(.+?))?\\s*", Pattern.CASE_INSENSITIVE);
	private static final Pattern CONDITION = Pattern.compile("\\s*(\\w+)\\s*(!=|=)\\s*'([^']*)'\\s*");

	private final Path storeFile;
	private final Properties store;

	InfoStore(Path storeFile, Properties store) {
		this.storeFile = storeFile;
		this.store = store;
	}

	public IInfoObjects query(String statement) throws SDKException {
		Matcher query = STATEMENT.matcher(statement);
		if (!query.matches()) {
			throw new SDKException("Can't read the query: " + statement);
		}
		List<Matcher> conditions = new ArrayList<Matcher>();
		if (query.group(2) != null) {
			for (String condition : query.group(2).split("(?i)\\s+AND\\s+")) {
				Matcher matcher = CONDITION.matcher(condition);
				if (!matcher.matches()) {
					throw new SDKException("Can't read the condition: " + condition);
				}
				conditions.add(matcher);
			}
		}

		String[] selectedNames = query.group(1).trim().split("\\s*,\\s*");

		Map<Long, Map<String, String>> objects = new TreeMap<Long, Map<String, String>>();
		for (String key : store.stringPropertyNames()) {
			String[] idAndName = key.split("\\.", 2);
			if (idAndName.length == 2 && idAndName[0].matches("\\d+")) {
				objects.computeIfAbsent(Long.valueOf(idAndName[0]), id -> new HashMap<String, String>())
						.put(idAndName[1], store.getProperty(key));
			}
		}

		List<IInfoObject> result = new ArrayList<IInfoObject>();
		for (Map.Entry<Long, Map<String, String>> object : objects.entrySet()) {
			Map<String, String> values = object.getValue();
			boolean matches = true;
			for (Matcher condition : conditions) {
				boolean equal = condition.group(3).equals(values.get(condition.group(1)));
				matches &= condition.group(2).equals("=") == equal;
			}
			if (matches) {
				Map<String, String> selected = new HashMap<String, String>();
				for (String name : selectedNames) {
					if (values.containsKey(name)) {
						selected.put(name, values.get(name));
					}
				}
				result.add(new InfoObject(object.getKey(), selected));
			}
		}
		return new IInfoObjects() {
			public int getResultSize() {
				return result.size();
			}

			public Object get(int index) {
				return result.get(index);
			}
		};
	}

	private class InfoObject implements IInfoObject {

		private final long id;
		private final Map<String, String> values;

		InfoObject(long id, Map<String, String> values) {
			this.id = id;
			this.values = values;
		}

		public IProperties properties() {
			return name -> values.containsKey(name) ? () -> values.get(name) : null;
		}

		// Takes the object's lines out of the store file at once; the other lines stay as they are.
		public void deleteNow() throws SDKException {
			try {
				List<String> lines = Files.readAllLines(storeFile, StandardCharsets.ISO_8859_1);
				Files.write(storeFile, lines.stream().filter(line -> !line.trim().startsWith(id + "."))
						.collect(Collectors.toList()), StandardCharsets.ISO_8859_1);
			} catch (IOException e) {
				throw new SDKException("Can't delete object " + id + " from the store: " + e);
			}
		}
	}
}
