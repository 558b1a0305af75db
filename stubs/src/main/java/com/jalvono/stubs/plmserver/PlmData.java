/*
 * Stand-in for the PLM application server (its database): the tables that the
 * stand-in server PlmServer answers from, read from a text file.
 */
package com.jalvono.stubs.plmserver;

import com.jalvono.eci.CallException;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Tables of the stand-in server. In the file (UTF-8) a table starts with a
 * line <code>[NAME]</code>, followed by a line of column names and one line
 * per row; fields are separated by <code>|</code>. Lines starting with
 * <code>#</code> and empty lines are skipped.
 */
public class PlmData {

	/** One table: column names and rows. */
	public static class Table {
		private final String theName;
		private final List<String> theColumns;
		private final List<String[]> theRows = new ArrayList<String[]>();

		Table(String name, List<String> columns) {
			theName = name;
			theColumns = columns;
		}

		/** Returns the value of a column in a row. */
		public String get(String[] row, String column) throws CallException {
			int i = theColumns.indexOf(column);
			if (i < 0) {
				throw new CallException("Unknown attribute", theName + ": " + column, 100);
			}
			return i < row.length ? row[i] : "";
		}

		/** Returns the first row whose column has the value, or null. */
		public String[] find(String column, String value) throws CallException {
			List<String[]> rows = select(Arrays.asList(column), Arrays.asList(value));
			return rows.isEmpty() ? null : rows.get(0);
		}

		/**
		 * Returns the rows where each named column matches its pattern: a value
		 * (equal), a value with the wildcards <code>%</code> and <code>?</code>,
		 * or a comparison <code>&gt;</code>, <code>&lt;</code>, <code>&gt;=</code>,
		 * <code>&lt;=</code>, <code>!=</code>, <code>=</code> followed by a value
		 * (compared as numbers where both are numbers).
		 */
		public List<String[]> select(List<String> columns, List<String> patterns) throws CallException {
			List<String[]> result = new ArrayList<String[]>();
			for (String[] row : theRows) {
				boolean match = true;
				for (int i = 0; match && i < columns.size(); i++) {
					match = matches(get(row, columns.get(i)), i < patterns.size() ? patterns.get(i) : "");
				}
				if (match) {
					result.add(row);
				}
			}
			return result;
		}

		public List<String[]> rows() {
			return theRows;
		}
	}

	private final Map<String, Table> theTables = new HashMap<String, Table>();

	/**
	 * Reads the tables from a file.
	 */
	public PlmData(File file) throws IOException {
		Table table = null;
		String name = null;
		for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
			if (line.trim().isEmpty() || line.startsWith("#")) {
				continue;
			}
			List<String> fields = Arrays.asList(line.split("\\|", -1));
			if (line.startsWith("[") && line.trim().endsWith("]")) {
				name = line.trim().substring(1, line.trim().length() - 1);
				table = null;
			} else if (table == null && name != null) {
				table = new Table(name, fields);
				theTables.put(name, table);
			} else if (table != null) {
				table.theRows.add(fields.toArray(new String[0]));
			}
		}
	}

	/**
	 * Returns a table.
	 *
	 * @throws CallException if there is no such table.
	 */
	public Table table(String name) throws CallException {
		Table t = theTables.get(name);
		if (t == null) {
			throw new CallException("Unknown entity", name, 100);
		}
		return t;
	}

	static boolean matches(String value, String pattern) {
		for (String op : new String[] { ">=", "<=", "!=", ">", "<", "=" }) {
			if (pattern.startsWith(op)) {
				int c = compare(value, pattern.substring(op.length()).trim());
				switch (op) {
				case ">=": return c >= 0;
				case "<=": return c <= 0;
				case "!=": return c != 0;
				case ">": return c > 0;
				case "<": return c < 0;
				default: return c == 0;
				}
			}
		}
		if (pattern.indexOf('%') >= 0 || pattern.indexOf('?') >= 0) {
			StringBuilder regex = new StringBuilder();
			for (String part : pattern.split("(?=[%?])|(?<=[%?])")) {
				regex.append(part.equals("%") ? ".*" : part.equals("?") ? "." : Pattern.quote(part));
			}
			return value.matches(regex.toString());
		}
		return value.equals(pattern);
	}

	private static int compare(String a, String b) {
		try {
			return Double.compare(Double.parseDouble(a), Double.parseDouble(b));
		} catch (NumberFormatException e) {
			return a.compareTo(b);
		}
	}
}
