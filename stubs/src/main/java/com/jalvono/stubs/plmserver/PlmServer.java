/*
 * Stand-in for the PLM application server that the ECI daemon (EciDaemon)
 * starts through its StartCmd and that ECI clients talk to. The real server
 * is not available; this plain server is built on the project's own EciServer
 * and DefaultEciCallableManager and answers the ECI functions that the client
 * programs call from the tables of a data file (PlmData).
 */
package com.jalvono.stubs.plmserver;

import com.jalvono.eci.AbstractEciCallable;
import com.jalvono.eci.CallException;
import com.jalvono.eci.ConTypeEnum;
import com.jalvono.eci.DecodingFailedException;
import com.jalvono.eci.DefaultEciCallableManager;
import com.jalvono.eci.EciCallableManager;
import com.jalvono.eci.EciCallbackListener;
import com.jalvono.eci.EciConParams;
import com.jalvono.eci.EciConnection;
import com.jalvono.eci.EciEncode;
import com.jalvono.eci.EciPar;
import com.jalvono.eci.EciParBuffer;
import com.jalvono.eci.EciServer;
import com.jalvono.eci.EciServerConnection;
import com.jalvono.eci.EciServerListener;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * <code>PlmServer [&lt;data file&gt;] &lt;port&gt;</code>: listens on the
 * port; the data file defaults to <code>stubs/plmserver/plmserver.data</code>.
 * <p>
 * Started by the daemon, it gets the request's properties as environment
 * variables and ends with exit code 62 when <code>USERNAME</code> is not in
 * the table USERS, or 84 when <code>PASSWORD</code> is wrong.
 * <p>
 * Each ECI function is one method, registered in the constructor under its
 * name. <code>eci_cnt_con</code> tells the daemon how many other connections
 * the server has.
 */
public class PlmServer implements EciServerListener, EciCallbackListener {

	/** The default data file. */
	public static final String DATA_FILE = "stubs/plmserver/plmserver.data";

	/** An ECI function of the server. */
	interface Function {
		EciPar call(EciServerConnection con, EciPar par) throws CallException;
	}

	private final PlmData theData;
	private final EciServer theServer;
	/** The user each connection logged in as. */
	private final Map<EciServerConnection, String> theUsers = new ConcurrentHashMap<EciServerConnection, String>();
	/** Connections for calling back clients, the latest last. */
	private final List<EciConnection> theCallbacks = new CopyOnWriteArrayList<EciConnection>();
	/** The connection that asked the server to shut down. */
	private volatile EciServerConnection theShutdownCon;

	public PlmServer(PlmData data, int port) throws IOException {
		theData = data;
		EciCallableManager callMan = new DefaultEciCallableManager();
		theServer = new EciServer(new EciConParams(ConTypeEnum.TCPIP, "localhost", String.valueOf(port),
				"axalant", "PlmServer"), callMan);
		theServer.addListener(this);
		theServer.setCallbackListener(this);
		register(callMan, "eci_chk_pwd", this::chkPwd);
		register(callMan, "eci_rea_edb_usr", this::reaEdbUsr);
		register(callMan, "eci_set_enc", this::setEnc);
		register(callMan, "eci_get_enc", this::getEnc);
		register(callMan, "eci_rea_dfv", this::reaDfv);
		register(callMan, "eci_get_dfv", this::getDfv);
		register(callMan, "eci_dbi_get_lng_lis", this::dbiGetLngLis);
		register(callMan, "eci_get_mes", this::getMes);
		register(callMan, "eci_mul_sel", this::mulSel);
		register(callMan, "eci_mes_wri", this::mesWri);
		register(callMan, "eci_shutdown", this::shutdown);
		register(callMan, "eci_stp_edb", this::shutdown);
		register(callMan, "eci_cnt_con", this::cntCon);
	}

	private static void register(EciCallableManager callMan, final String name, final Function f) {
		callMan.register(name, new AbstractEciCallable() {
			public EciPar callEci(EciServerConnection con, String function, EciPar par) throws CallException {
				return f.call(con, par);
			}

			public String getName() {
				return name;
			}
		});
	}

	public void start() {
		theServer.start();
	}

	/** eci_chk_pwd user, password [, encoding]: logs the connection in. */
	EciPar chkPwd(EciServerConnection con, EciPar par) throws CallException {
		String enc = par.getParNum() > 2 ? par.get(3) : "windows-1252";
		String user = decode(par.get(1), enc);
		checkUser(theData, user, decode(par.get(2), enc));
		theUsers.put(con, user);
		return new EciPar();
	}

	private static void checkUser(PlmData data, String user, String password) throws CallException {
		String[] row = data.table("USERS").find("NAME", user);
		if (row == null) {
			throw new CallException("Unknown user", "Unknown user " + user, 62);
		}
		if (!data.table("USERS").get(row, "PASSWORD").equals(password)) {
			throw new CallException("Wrong password", "Wrong password for user " + user, 84);
		}
	}

	private static String decode(String s, String enc) throws CallException {
		try {
			return EciEncode.isEncodedText(s) ? EciEncode.eci_uudecToString(s, enc) : s;
		} catch (DecodingFailedException e) {
			throw new CallException("Cannot decode", e.getMessage(), 100);
		}
	}

	/** eci_rea_edb_usr: user, group, user ID, group ID, manager flag. */
	EciPar reaEdbUsr(EciServerConnection con, EciPar par) throws CallException {
		String user = theUsers.get(con);
		if (user == null) {
			throw new CallException("Not logged in", 100);
		}
		PlmData.Table users = theData.table("USERS");
		String[] row = users.find("NAME", user);
		EciParBuffer buf = new EciParBuffer();
		for (String column : new String[] { "NAME", "GROUP", "USER_ID", "GROUP_ID", "MANAGER" }) {
			buf.addNew(users.get(row, column));
		}
		return new EciPar(buf);
	}

	/** eci_set_enc encoding, "Java": the encoding of the connection. */
	EciPar setEnc(EciServerConnection con, EciPar par) throws CallException {
		String enc = par.get(1);
		try {
			if (!EciEncode.isValidEncoding(enc)) {
				throw new UnsupportedEncodingException(enc);
			}
			con.setEncoding(enc);
		} catch (UnsupportedEncodingException e) {
			throw new CallException("Encoding not supported", enc, 200);
		}
		return new EciPar();
	}

	/** eci_get_enc: the encoding of the connection, "Java". */
	EciPar getEnc(EciServerConnection con, EciPar par) {
		EciParBuffer buf = new EciParBuffer();
		buf.add(con.getEncoding());
		buf.add("Java");
		return new EciPar(buf);
	}

	/** eci_rea_dfv name, type: the value of a default (table DEFAULTS). */
	EciPar reaDfv(EciServerConnection con, EciPar par) throws CallException {
		EciParBuffer buf = new EciParBuffer();
		buf.add(getDefault(par.get(1))[0]);
		return new EciPar(buf);
	}

	/** eci_get_dfv name: value and type of a default. */
	EciPar getDfv(EciServerConnection con, EciPar par) throws CallException {
		EciParBuffer buf = new EciParBuffer();
		for (String s : getDefault(par.get(1))) {
			buf.add(s);
		}
		return new EciPar(buf);
	}

	private String[] getDefault(String name) throws CallException {
		PlmData.Table defaults = theData.table("DEFAULTS");
		String[] row = defaults.find("NAME", name);
		if (row == null) {
			throw new CallException("Unknown default", name, 1);
		}
		return new String[] { defaults.get(row, "VALUE"), defaults.get(row, "TYPE") };
	}

	/** eci_dbi_get_lng_lis: number of languages, then shortcut, name, encoding of each. */
	EciPar dbiGetLngLis(EciServerConnection con, EciPar par) throws CallException {
		PlmData.Table lngs = theData.table("LANGUAGES");
		EciParBuffer buf = new EciParBuffer();
		buf.add(lngs.rows().size());
		for (String[] row : lngs.rows()) {
			buf.addNew(lngs.get(row, "SHORTCUT"));
			buf.add(lngs.get(row, "NAME"));
			buf.add(lngs.get(row, "ENCODING"));
		}
		return new EciPar(buf);
	}

	/** eci_get_mes kind, name, number: the text of message name+number (table MESSAGES). */
	EciPar getMes(EciServerConnection con, EciPar par) throws CallException {
		String name = par.get(2) + (par.getParNum() > 2 ? par.get(3) : "");
		PlmData.Table messages = theData.table("MESSAGES");
		String[] row = messages.find("NAME", name);
		if (row == null) {
			throw new CallException("Unknown message", name, 1);
		}
		EciParBuffer buf = new EciParBuffer();
		buf.add(messages.get(row, "TEXT"));
		return new EciPar(buf);
	}

	/**
	 * eci_mul_sel entity, ..., names (9), values (10), ..., return names (15):
	 * number of rows, then the returned values of each row. Values of columns
	 * of a language with UTF8 encoding are sent encoded.
	 */
	EciPar mulSel(EciServerConnection con, EciPar par) throws CallException {
		PlmData.Table table = theData.table(par.get(1));
		List<String[]> rows = table.select(par.getList(9), par.getList(10));
		List<String> retNames = par.getList(15);
		EciParBuffer buf = new EciParBuffer();
		buf.add(rows.size());
		for (String[] row : rows) {
			buf.end();
			for (String name : retNames) {
				buf.add(encode(con, name, table.get(row, name)));
			}
		}
		return new EciPar(buf);
	}

	private String encode(EciServerConnection con, String column, String value) throws CallException {
		if (column.length() > 4) {
			PlmData.Table lngs = theData.table("LANGUAGES");
			String[] lng = lngs.find("SHORTCUT", column.substring(column.length() - 3));
			if (lng != null && lngs.get(lng, "ENCODING").replace("-", "").equalsIgnoreCase("UTF8")) {
				value = EciEncode.encodeUTF(value, con.getEncoding());
			}
		}
		return value;
	}

	/** eci_mes_wri: shows the message on the client by calling back its mes_wri. */
	EciPar mesWri(EciServerConnection con, EciPar par) throws CallException {
		for (int i = theCallbacks.size() - 1; i >= 0; i--) {
			EciConnection callback = theCallbacks.get(i);
			if (callback.isConnected()) {
				callback.call("mes_wri", par);
				return new EciPar();
			}
		}
		throw new CallException("No callback connection", 100);
	}

	/** eci_shutdown, eci_stp_edb: the server ends when the asking connection closes. */
	EciPar shutdown(EciServerConnection con, EciPar par) {
		theShutdownCon = con;
		EciParBuffer buf = new EciParBuffer();
		buf.add(0);
		return new EciPar(buf);
	}

	/** eci_cnt_con: the number of the server's other client connections. */
	EciPar cntCon(EciServerConnection con, EciPar par) {
		int n = 0;
		for (Iterator<EciServerConnection> it = theServer.connections(); it.hasNext();) {
			EciServerConnection c = it.next();
			if (c != con && c.isConnected()) {
				n++;
			}
		}
		EciParBuffer buf = new EciParBuffer();
		buf.add(n);
		return new EciPar(buf);
	}

	public void attached(EciServerConnection con) {
	}

	public void detached(EciServerConnection con) {
		theUsers.remove(con);
		if (con == theShutdownCon) {
			System.exit(0);
		}
	}

	public void callbackActivated(EciConnection con) {
		theCallbacks.add(con);
	}

	public static void main(String[] args) {
		if (args.length < 1 || args.length > 2) {
			System.err.println("Usage: PlmServer [<data file>] <port>");
			System.exit(1);
		}
		try {
			PlmData data = new PlmData(new File(args.length == 2 ? args[0] : DATA_FILE));
			if (System.getenv("SESSION_ID") != null) {
				// started by the daemon for a user
				try {
					checkUser(data, System.getenv("USERNAME"), System.getenv("PASSWORD"));
				} catch (CallException e) {
					System.err.println(e.getDetails());
					System.exit(e.getRC());
				}
			}
			new PlmServer(data, Integer.parseInt(args[args.length - 1])).start();
		} catch (Exception e) {
			e.printStackTrace();
			System.exit(1);
		}
	}
}
