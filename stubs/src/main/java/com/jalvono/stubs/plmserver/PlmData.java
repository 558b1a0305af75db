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
			for (String[] row : theRows) {
				if (get(row, column).equals(value)) {
					return row;
				}
			}
			return null;
		}

		/**
		 * Returns the rows where each named column matches its pattern: a value
		 * (equal), a value with the wildcards <code>%</code> and <code>?</code>,
		 * alternatives separated by <code>|</code>, or a comparison <code>&gt;</code>, <code>&lt;</code>, <code>&gt;=</code>,
		 * <code>&lt;=</code>, <code>!=</code>, <code>=</code> followed by a value
		 * (compared as numbers where both are numbers); <code>=</code> alone
		 * matches an empty value, <code>&lt;&gt;</code> alone any other. Empty
		 * column names are skipped.
		 */
		public List<String[]> select(List<String> columns, List<String> patterns) throws CallException {
			List<String[]> result = new ArrayList<String[]>();
			for (String[] row : theRows) {
				boolean match = true;
				for (int i = 0; match && i < columns.size(); i++) {
					match = columns.get(i).isEmpty() || matches(get(row, columns.get(i)), i < patterns.size() ? patterns.get(i) : "");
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

		public List<String> columns() {
			return theColumns;
		}

		/** Returns the column of this name, or of a short name the column TABLE.name. */
		public String column(String name) throws CallException {
			for (String c : theColumns) {
				if (c.equals(name) || (name.indexOf('.') < 0 && c.endsWith("." + name))) {
					return c;
				}
			}
			throw new CallException("Unknown attribute", theName + ": " + name, 100);
		}

		/** Returns the next free number of a column, one more than the highest. */
		public String nextId(String column) throws CallException {
			int max = 0;
			for (String[] row : theRows) {
				try {
					max = Math.max(max, Integer.parseInt(get(row, column)));
				} catch (NumberFormatException e) {
					// not a number
				}
			}
			return String.valueOf(max + 1);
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

	/** Returns whether there is a table. */
	public boolean hasTable(String name) {
		return theTables.containsKey(name);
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
		if (pattern.indexOf('|') >= 0) {
			for (String alternative : pattern.split("\\|")) {
				if (matches(value, alternative)) {
					return true;
				}
			}
			return false;
		}
		for (String op : new String[] { ">=", "<=", "!=", "<>", ">", "<", "=" }) {
			if (pattern.startsWith(op)) {
				int c = compare(value, pattern.substring(op.length()).trim());
				switch (op) {
				case ">=": return c >= 0;
				case "<=": return c <= 0;
				case "!=":
				case "<>": return pattern.length() == 2 ? !value.isEmpty() : !matches(value, pattern.substring(2));
				case ">": return c > 0;
				case "<": return c < 0;
				default: return pattern.length() == 1 ? value.isEmpty() : c == 0;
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
