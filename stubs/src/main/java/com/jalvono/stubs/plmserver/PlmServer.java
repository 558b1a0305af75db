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
import com.jalvono.share.util.StringArray;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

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

	/** The system fields of widget rows: the row number and the row's id. */
	static final String ECI_ROW = "ECI_ROW";
	static final String ECI_ID = "ECI_ID";
	/** The userexit of the trashcan list. */
	static final String TRASH_MASK = "xjcl_act_tra";
	/** The columns of the menus of a mask (table MASK_MENUS), in the order of the mask definition. */
	static final String[] MENU_COLUMNS = { "MEN_SEL", "MEN_NOS", "MEN_EDT", "BUT_SEL", "BUT_NOS", "BUT_EDT" };
	/** The most records a list shows at once. */
	static final int MAX_RECORDS = 100;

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
	/** The session (the server's user) runs in graphic mode (edb_mod_graph). */
	private volatile boolean theGraphicMode;
	/** The session's version view (1 production, 2 development) and its date. */
	private volatile String[] theView = { "2", "" };
	/** The capabilities the session switched on, as module:capability. */
	private final Set<String> theCapabilities = ConcurrentHashMap.newKeySet();
	/** The open widgets by id. */
	private final Map<String, Widget> theWidgets = new ConcurrentHashMap<String, Widget>();
	private final AtomicInteger theWidgetCount = new AtomicInteger();
	/** The rows of the records in the trashcan by table/C_ID. */
	private final Map<String, String[]> theTrash = new ConcurrentHashMap<String, String[]>();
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
		register(callMan, "eci_get_wcd", this::getWcd);
		register(callMan, "eci_ret_vie", this::retVie);
		register(callMan, "eci_dbi_get_blb_siz", this::dbiGetBlbSiz);
		register(callMan, "eci_dbi_get_ent", this::dbiGetEnt);
		register(callMan, "eci_dbi_get_ent_dat", this::dbiGetEntDat);
		register(callMan, "eci_dbi_get_rel", this::dbiGetRel);
		register(callMan, "eci_dbi_get_typ", this::dbiGetTyp);
		register(callMan, "eci_dbi_get_tab_inf", this::dbiGetTabInf);
		register(callMan, "eci_rea_mas_def", this::reaMasDef);
		register(callMan, "eci_cnt_ent", this::cntEnt);
		register(callMan, "eci_cnt_typ", this::cntTyp);
		register(callMan, "eci_ins_ent", this::insEnt);
		register(callMan, "eci_ins_typ", this::insTyp);
		register(callMan, "eci_upd_ent", this::updEnt);
		register(callMan, "eci_upd_typ", this::updTyp);
		register(callMan, "eci_del_ent", this::delEnt);
		register(callMan, "eci_del_typ", this::delTyp);
		register(callMan, "eci_rea_ent", this::reaEnt);
		register(callMan, "eci_mul_rel", this::mulRel);
		register(callMan, "eci_ins_rel", this::insRel);
		register(callMan, "eci_upd_rel", this::updRel);
		register(callMan, "eci_del_rel", this::delRel);
		register(callMan, "eci_rea_rel", this::reaRel);
		register(callMan, "eci_usx_cal", this::usxCal);
		register(callMan, "eci_nos_usx", this::nosUsx);
		register(callMan, "eci_sel_usx", this::selUsx);
		register(callMan, "eci_rea_men", this::reaMen);
		register(callMan, "eci_rea_but", this::reaMen);
		register(callMan, "eci_rea_men_cpl", this::reaMenCpl);
		register(callMan, "eci_set_vie", this::setVie);
		register(callMan, "eci_get_sta_inf", this::getStaInf);
		register(callMan, "eci_get_mod_inf", this::getModInf);
		register(callMan, "eci_has_cap", this::hasCap);
		register(callMan, "eci_use_cap", this::useCap);
		register(callMan, "eci_wdg_opn", this::wdgOpn);
		register(callMan, "eci_wdg_cls", this::wdgCls);
		register(callMan, "eci_wdg_qry", this::wdgQry);
		register(callMan, "eci_wdg_cnt", this::wdgCnt);
		register(callMan, "eci_wdg_rea", this::wdgRea);
		register(callMan, "eci_wdg_ins", this::wdgIns);
		register(callMan, "eci_wdg_upd", this::wdgUpd);
		register(callMan, "eci_wdg_wri", this::wdgWri);
		register(callMan, "eci_wdg_upd_sto", this::wdgUpdSto);
		register(callMan, "eci_wdg_sto", this::wdgSto);
		register(callMan, "eci_wdg_abo", this::wdgAbo);
		register(callMan, "eci_wdg_exi", this::wdgAbo);
		register(callMan, "eci_wdg_del", this::wdgDel);
		register(callMan, "eci_wdg_clr", this::wdgClr);
		register(callMan, "eci_wdg_prf", this::wdgPrf);
		register(callMan, "eci_wdg_pof", this::wdgPof);
		register(callMan, "eci_wdg_dup", this::wdgDup);
		register(callMan, "eci_wdg_rea_nxt", this::wdgReaNxt);
		register(callMan, "eci_wdg_nos", this::wdgNos);
		register(callMan, "eci_wdg_sls", this::wdgSls);
		register(callMan, "eci_wdg_eds", this::wdgSls);
		register(callMan, "eci_sel_typ", this::selTyp);
		register(callMan, "eci_ret_tra", this::retTra);
		register(callMan, "eci_rea_tra", this::reaTra);
		register(callMan, "eci_rol_tra", this::rolTra);
		register(callMan, "eci_del_tra", this::delTra);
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

	/** eci_mes_wri: shows the message on the client by calling back its mes_wri; answers the client's answer. */
	EciPar mesWri(EciServerConnection con, EciPar par) throws CallException {
		for (int i = theCallbacks.size() - 1; i >= 0; i--) {
			EciConnection callback = theCallbacks.get(i);
			if (callback.isConnected()) {
				return callback.call("mes_wri", par);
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

	// ---------------------------------------------------------------------
	// Entities, types, relations, masks and records (com.jalvono.er)
	// ---------------------------------------------------------------------

	/** eci_get_wcd: the single and the multiple wildcard of selections. */
	EciPar getWcd(EciServerConnection con, EciPar par) {
		EciParBuffer buf = new EciParBuffer();
		buf.add("?");
		buf.addNew("%");
		return new EciPar(buf);
	}

	/** eci_ret_vie: the session's version view (1 production, 2 development) and its date. */
	EciPar retVie(EciServerConnection con, EciPar par) {
		EciParBuffer buf = new EciParBuffer();
		buf.add(theView);
		return new EciPar(buf);
	}

	/** eci_dbi_get_blb_siz: name and value of the maximum BLOB size (EDB-CONFIG EDB-BLB-SIZ). */
	EciPar dbiGetBlbSiz(EciServerConnection con, EciPar par) throws CallException {
		PlmData.Table config = theData.table("EDB-CONFIG");
		String[] row = config.find("T_CFG_DAT.EDB_ID", "EDB-BLB-SIZ");
		if (row == null) {
			throw new CallException("Unknown configuration parameter", "EDB-BLB-SIZ", 1);
		}
		EciParBuffer buf = new EciParBuffer();
		buf.add("EDB-BLB-SIZ");
		buf.addNew(config.get(row, "T_CFG_DAT.EDB_VALUE"));
		return new EciPar(buf);
	}

	/** eci_dbi_get_ent: the names of the entities, then their titles. */
	EciPar dbiGetEnt(EciServerConnection con, EciPar par) throws CallException {
		PlmData.Table entities = theData.table("ENTITIES");
		EciParBuffer buf = new EciParBuffer();
		for (String column : new String[] { "NAME", "TITLE" }) {
			buf.end(true);
			for (String[] row : entities.rows()) {
				buf.add(entities.get(row, column));
			}
		}
		return new EciPar(buf);
	}

	/** eci_dbi_get_ent_dat entity: class id, table, list, form, title, table type. */
	EciPar dbiGetEntDat(EciServerConnection con, EciPar par) throws CallException {
		PlmData.Table entities = theData.table("ENTITIES");
		String[] row = entity(par.get(1));
		EciParBuffer buf = new EciParBuffer();
		for (String column : new String[] { "C_ID", "TABLE", "LIST", "FORM", "TITLE", "TABLE_TYPE" }) {
			buf.addNew(entities.get(row, column));
		}
		return new EciPar(buf);
	}

	/**
	 * eci_dbi_get_rel entity: the number of refine relations, one line each
	 * (id, entity id, child, view, table, list, form, title), then the same
	 * for the aggregate relations.
	 */
	EciPar dbiGetRel(EciServerConnection con, EciPar par) throws CallException {
		String parent = par.get(1);
		String entityId = theData.table("ENTITIES").get(entity(parent), "C_ID");
		PlmData.Table relations = theData.table("RELATIONS");
		EciParBuffer buf = new EciParBuffer();
		for (String type : new String[] { "REF", "AGG" }) {
			List<String[]> rows = relations.select(Arrays.asList("PARENT", "TYPE"), Arrays.asList(parent, type));
			buf.addNew(rows.size());
			for (String[] row : rows) {
				buf.addNew(relations.get(row, "ID"));
				buf.add(entityId);
				for (String column : new String[] { "CHILD", "VIEW", "TABLE", "LIST", "FORM", "TITLE" }) {
					buf.add(relations.get(row, column));
				}
			}
		}
		return new EciPar(buf);
	}

	/** eci_dbi_get_typ entity: the number of types, one line each (class id, name, table, list, form). */
	EciPar dbiGetTyp(EciServerConnection con, EciPar par) throws CallException {
		PlmData.Table types = theData.table("TYPES");
		List<String[]> rows = types.select(Arrays.asList("ENTITY"), Arrays.asList(par.get(1)));
		EciParBuffer buf = new EciParBuffer();
		buf.add(rows.size());
		for (String[] row : rows) {
			buf.end();
			for (String column : new String[] { "C_ID", "NAME", "TABLE", "LIST", "FORM" }) {
				buf.add(types.get(row, column));
			}
		}
		return new EciPar(buf);
	}

	/** eci_dbi_get_tab_inf table: the number of tables found (1), then the kind (E for an entity table) and the entity. */
	EciPar dbiGetTabInf(EciServerConnection con, EciPar par) throws CallException {
		String[] row = theData.table("ENTITIES").find("TABLE", par.get(1));
		if (row == null) {
			throw new CallException("Unknown table", par.get(1), 100);
		}
		EciParBuffer buf = new EciParBuffer();
		buf.add(1);
		buf.addNew("E");
		buf.add(theData.table("ENTITIES").get(row, "NAME"));
		return new EciPar(buf);
	}

	/**
	 * eci_rea_mas_def userexit, parameters, pre-mask flag, all-fields flag:
	 * the definition of the mask the list or form userexit opens.
	 */
	EciPar reaMasDef(EciServerConnection con, EciPar par) throws CallException {
		EciParBuffer buf = new EciParBuffer();
		addMask(buf, mask(par.get(1), par.get(2)), false);
		return new EciPar(buf);
	}

	/**
	 * eci_mul_sel entity, type, ..., names (9), values (10), ..., return
	 * names (15): number of rows, then the returned values of each row.
	 * Values of columns of a language with UTF8 encoding are sent encoded.
	 */
	EciPar mulSel(EciServerConnection con, EciPar par) throws CallException {
		List<Map<String, String>> rows = select(records(recordTable(par.get(1), par.get(2))), par.getList(9),
				par.getList(10));
		EciParBuffer buf = new EciParBuffer();
		buf.add(rows.size());
		for (Map<String, String> row : rows) {
			buf.end();
			for (String name : par.getList(15)) {
				buf.add(encode(con, name, value(row, name)));
			}
		}
		return new EciPar(buf);
	}

	/** eci_cnt_ent entity, mask, form, mode, bat, names, values: the number of matching records. */
	EciPar cntEnt(EciServerConnection con, EciPar par) throws CallException {
		return count(records(recordTable(par.get(1), "")), par.getList(6), par.getList(7));
	}

	/** eci_cnt_typ entity, type, mask, form, mode, bat, names, values: the number of matching records. */
	EciPar cntTyp(EciServerConnection con, EciPar par) throws CallException {
		return count(records(recordTable(par.get(1), par.get(2))), par.getList(7), par.getList(8));
	}

	private static EciPar count(List<Map<String, String>> records, List<String> names, List<String> values) {
		EciParBuffer buf = new EciParBuffer();
		buf.add(select(records, names, values).size());
		return new EciPar(buf);
	}

	/** eci_ins_ent entity, mask, mode, bat, task, unit, names, values, return names: the new record. */
	EciPar insEnt(EciServerConnection con, EciPar par) throws CallException {
		return insert(recordTable(par.get(1), ""), par, 7);
	}

	/** eci_ins_typ entity, type, mask, ..., names, values, return names: the new record. */
	EciPar insTyp(EciServerConnection con, EciPar par) throws CallException {
		return insert(recordTable(par.get(1), par.get(2)), par, 8);
	}

	private EciPar insert(String table, EciPar par, int index) throws CallException {
		Map<String, String> values = values(par.getList(index), par.getList(index + 1));
		String id = write(table, values, null);
		return row(find(records(table), id), par.getList(index + 2));
	}

	/** eci_upd_ent entity, mask, form, mode, bat, reservation, id name, id, names, values, return names. */
	EciPar updEnt(EciServerConnection con, EciPar par) throws CallException {
		return update(recordTable(par.get(1), ""), par, 7);
	}

	/** eci_upd_typ entity, type, mask, ..., id name, id, names, values, return names. */
	EciPar updTyp(EciServerConnection con, EciPar par) throws CallException {
		return update(recordTable(par.get(1), par.get(2)), par, 8);
	}

	private EciPar update(String table, EciPar par, int index) throws CallException {
		String id = find(records(table), par.get(index), par.get(index + 1)).get(cidColumn(table));
		write(table, values(par.getList(index + 2), par.getList(index + 3)), id);
		return row(find(records(table), id), par.getList(index + 4));
	}

	/** eci_del_ent entity, mask, form, mode, reservation, bat, id name, id, "off" to keep it in the trashcan. */
	EciPar delEnt(EciServerConnection con, EciPar par) throws CallException {
		return delete(par.get(1), recordTable(par.get(1), ""), par, 7);
	}

	/** eci_del_typ entity, type, mask, ..., id name, id, "off" to keep it in the trashcan. */
	EciPar delTyp(EciServerConnection con, EciPar par) throws CallException {
		return delete(par.get(1), recordTable(par.get(1), par.get(2)), par, 8);
	}

	private EciPar delete(String entity, String table, EciPar par, int index) throws CallException {
		String id = find(records(table), par.get(index), par.get(index + 1)).get(cidColumn(table));
		delete(entity, table, id, "off".equals(par.get(index + 2)));
		return new EciPar();
	}

	/** Deletes the record of a class id, into the trashcan (table TRASH) if asked to. */
	private synchronized void delete(String entity, String table, String id, boolean toTrash) throws CallException {
		String[] row = remove(table, id);
		if (toTrash) {
			theTrash.put(table + "/" + id, row);
			theData.table("TRASH").rows().add(new String[] { id, table, entity, String.join("|", row) });
		}
	}

	/**
	 * eci_sel_typ entity, type, ..., master id name (9), master id (10): the
	 * number of type records of the master record, then the id of the first.
	 */
	EciPar selTyp(EciServerConnection con, EciPar par) throws CallException {
		String table = recordTable(par.get(1), par.get(2));
		List<Map<String, String>> rows = select(records(table), par.getList(9), par.getList(10));
		EciParBuffer buf = new EciParBuffer();
		buf.add(rows.size());
		if (!rows.isEmpty()) {
			buf.addNew(rows.get(0).get(cidColumn(table)));
		}
		return new EciPar(buf);
	}

	/**
	 * eci_rea_ent entity, mask, form, mode, bat, names, values, return names:
	 * the values of the first matching record, BLOBs encoded.
	 */
	EciPar reaEnt(EciServerConnection con, EciPar par) throws CallException {
		List<Map<String, String>> rows = select(records(recordTable(par.get(1), "")), par.getList(6), par.getList(7));
		if (rows.isEmpty()) {
			throw new CallException("No such record", par.get(1), 32);
		}
		EciParBuffer buf = new EciParBuffer();
		for (String name : par.getList(8)) {
			buf.add(name.endsWith("_BLOB") ? blob(rows.get(0), name) : value(rows.get(0), name));
		}
		return new EciPar(buf);
	}

	private static String blob(Map<String, String> record, String column) throws CallException {
		return EciEncode.eci_uuencode(value(record, column).getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * eci_mul_rel parent entity, ..., parent id name (6), parent id (7), child
	 * entity, view, type, ..., names (14), values (15), return names (16): the
	 * number of related records, then the returned values of each.
	 */
	EciPar mulRel(EciServerConnection con, EciPar par) throws CallException {
		List<Map<String, String>> rows = select(related(par), par.getList(14), par.getList(15));
		EciParBuffer buf = new EciParBuffer();
		buf.add(rows.size());
		for (Map<String, String> row : rows) {
			buf.end();
			for (String name : par.getList(16)) {
				buf.add(value(row, name));
			}
		}
		return new EciPar(buf);
	}

	/**
	 * eci_ins_rel parent..., reservation (14), child id name, child id, names,
	 * values, return names: the new relation record.
	 */
	EciPar insRel(EciServerConnection con, EciPar par) throws CallException {
		String[] relation = relation(par);
		String table = theData.table("RELATIONS").get(relation, "TABLE");
		String child = theData.table("RELATIONS").get(relation, "CHILD");
		Map<String, String> values = values(par.getList(17), par.getList(18));
		values.put(table + ".C_ID_1", parentId(par));
		values.put(table + ".C_ID_2", find(records(child), par.get(15), par.get(16)).get(cidColumn(child)));
		String id = write(table, values, null);
		return row(find(related(par), table + ".C_ID", id), par.getList(19));
	}

	/** eci_upd_rel parent..., reservation (14), id name, id, names, values, return names: the relation record. */
	EciPar updRel(EciServerConnection con, EciPar par) throws CallException {
		String table = theData.table("RELATIONS").get(relation(par), "TABLE");
		String id = find(related(par), par.get(15), par.get(16)).get(table + ".C_ID");
		write(table, values(par.getList(17), par.getList(18)), id);
		return row(find(related(par), table + ".C_ID", id), par.getList(19));
	}

	/** eci_del_rel parent..., reservation (14), id name, id, trashcan flag: deletes the relation record. */
	EciPar delRel(EciServerConnection con, EciPar par) throws CallException {
		String table = theData.table("RELATIONS").get(relation(par), "TABLE");
		remove(table, find(related(par), par.get(15), par.get(16)).get(table + ".C_ID"));
		return new EciPar();
	}

	/** eci_rea_rel parent..., id name (14), id (15), column: the column, then the BLOB of a relation record. */
	EciPar reaRel(EciServerConnection con, EciPar par) throws CallException {
		EciParBuffer buf = new EciParBuffer();
		buf.add(par.get(16));
		buf.addNew(blob(find(related(par), par.get(14), par.get(15)), par.get(16)));
		return new EciPar(buf);
	}

	/** The relation (table RELATIONS) that parameters 1, 8, 9 and 10 name. */
	private String[] relation(EciPar par) throws CallException {
		return relation(par.get(1), par.get(8), par.get(9), par.get(10));
	}

	private String[] relation(String parent, String child, String view, String type) throws CallException {
		List<String[]> rows = theData.table("RELATIONS").select(Arrays.asList("PARENT", "CHILD", "VIEW", "TYPE"),
				Arrays.asList(parent, child, view, type));
		if (rows.isEmpty()) {
			throw new CallException("Unknown relation", parent + "-(" + type + "/" + view + ")-" + child, 100);
		}
		return rows.get(0);
	}

	/** The class id of the parent record that parameters 6 and 7 name. */
	private String parentId(EciPar par) throws CallException {
		return find(records(par.get(1)), par.get(6), par.get(7)).get(cidColumn(par.get(1)));
	}

	/** The records related to the parent record of the parameters. */
	private List<Map<String, String>> related(EciPar par) throws CallException {
		return related(relation(par), parentId(par));
	}

	/** The relation records of a parent: the relation table's columns joined with the child's. */
	private List<Map<String, String>> related(String[] relation, String parentId) throws CallException {
		PlmData.Table relations = theData.table("RELATIONS");
		String table = relations.get(relation, "TABLE");
		String child = relations.get(relation, "CHILD");
		List<Map<String, String>> children = records(child);
		List<Map<String, String>> result = new ArrayList<Map<String, String>>();
		for (Map<String, String> link : records(table)) {
			if (parentId == null || link.get(table + ".C_ID_1").equals(parentId)) {
				Map<String, String> row = new LinkedHashMap<String, String>(find(children, cidColumn(child),
						link.get(table + ".C_ID_2")));
				row.putAll(link);
				result.add(row);
			}
		}
		return result;
	}

	// --- records -----------------------------------------------------------

	/** The row of an entity (table ENTITIES). */
	private String[] entity(String name) throws CallException {
		String[] row = theData.table("ENTITIES").find("NAME", name);
		if (row == null) {
			throw new CallException("Unknown entity", name, 100);
		}
		return row;
	}

	/** The table of the records of an entity or of one of its types. */
	private String recordTable(String entity, String type) throws CallException {
		return type == null || type.isEmpty() ? entity : entity + "." + type;
	}

	/** The records of a table, each a map from column to value. */
	private synchronized List<Map<String, String>> records(String table) throws CallException {
		PlmData.Table t = theData.table(table);
		List<Map<String, String>> result = new ArrayList<Map<String, String>>();
		for (String[] row : t.rows()) {
			Map<String, String> record = new LinkedHashMap<String, String>();
			for (String column : t.columns()) {
				record.put(column, t.get(row, column));
			}
			result.add(record);
		}
		return result;
	}

	/** The class id column of a table (TABLE.C_ID). */
	private String cidColumn(String table) throws CallException {
		return theData.table(table).column("C_ID");
	}

	/** The value of a column of a record; a short name stands for any TABLE.name. */
	static String value(Map<String, String> record, String name) throws CallException {
		String value = record.get(name);
		if (value == null && name.indexOf('.') < 0) {
			for (Map.Entry<String, String> e : record.entrySet()) {
				if (e.getKey().endsWith("." + name)) {
					return e.getValue();
				}
			}
		}
		if (value == null) {
			throw new CallException("Unknown attribute", name, 100);
		}
		return value;
	}

	/** The records whose named columns match the patterns (see PlmData.Table.select). */
	static List<Map<String, String>> select(List<Map<String, String>> records, List<String> names,
			List<String> patterns) {
		List<Map<String, String>> result = new ArrayList<Map<String, String>>();
		for (Map<String, String> record : records) {
			boolean match = true;
			for (int i = 0; match && i < names.size(); i++) {
				try {
					match = names.get(i).isEmpty()
							|| PlmData.matches(value(record, names.get(i)), i < patterns.size() ? patterns.get(i) : "");
				} catch (CallException e) {
					match = false;
				}
			}
			if (match) {
				result.add(record);
			}
		}
		return result;
	}

	/** The record whose column has the value. */
	private static Map<String, String> find(List<Map<String, String>> records, String name, String value)
			throws CallException {
		List<Map<String, String>> rows = select(records, Arrays.asList(name), Arrays.asList(value));
		if (rows.isEmpty()) {
			throw new CallException("No such record", name + "=" + value, 32);
		}
		return rows.get(0);
	}

	/** The record of a class id. */
	private Map<String, String> find(List<Map<String, String>> records, String id) throws CallException {
		for (Map<String, String> record : records) {
			for (Map.Entry<String, String> e : record.entrySet()) {
				if (e.getKey().endsWith(".C_ID") && e.getValue().equals(id)) {
					return record;
				}
			}
		}
		throw new CallException("No such record", "C_ID=" + id, 32);
	}

	/** Names and values as a map. */
	private static Map<String, String> values(List<String> names, List<String> values) {
		Map<String, String> result = new LinkedHashMap<String, String>();
		for (int i = 0; i < names.size() && i < values.size(); i++) {
			if (!names.get(i).isEmpty()) {
				result.put(names.get(i), values.get(i).trim());
			}
		}
		return result;
	}

	/** One line with the values of the names. */
	private static EciPar row(Map<String, String> record, List<String> names) throws CallException {
		EciParBuffer buf = new EciParBuffer();
		for (String name : names) {
			buf.add(value(record, name));
		}
		return new EciPar(buf);
	}

	/**
	 * Writes the values of a table's columns into the record with the class
	 * id, or into a new record with the next class id if id is null.
	 *
	 * @return the class id
	 */
	private synchronized String write(String table, Map<String, String> values, String id) throws CallException {
		PlmData.Table t = theData.table(table);
		String cid = cidColumn(table);
		String[] row = id == null ? null : t.find(cid, id);
		if (row == null) {
			row = new String[t.columns().size()];
			Arrays.fill(row, "");
			id = t.nextId(cid);
			row[t.columns().indexOf(cid)] = id;
			t.rows().add(row);
		}
		for (Map.Entry<String, String> e : values.entrySet()) {
			int i = t.columns().indexOf(e.getKey());
			if (i >= 0 && !e.getKey().equals(cid)) {
				row[i] = e.getValue();
			}
		}
		return id;
	}

	/** Removes the record of a class id from a table and returns its row. */
	private synchronized String[] remove(String table, String id) throws CallException {
		PlmData.Table t = theData.table(table);
		String[] row = t.find(cidColumn(table), id);
		if (row == null) {
			throw new CallException("No such record", table + " C_ID=" + id, 32);
		}
		t.rows().remove(row);
		return row;
	}

	// --- masks ---------------------------------------------------------------

	/** A mask: its definition and fields. */
	static class Mask {
		String name;
		char type;
		String title;
		String origin;
		String parent;
		String child;
		String parentTable;
		String widgetType;
		String view;
		/** The table of its records; the relation (table RELATIONS) for a relation mask. */
		String table;
		String[] relation;
		List<String> fields = new ArrayList<String>();
		/** The pre-field and post-field userexit of fields (table FIELD_USX). */
		Map<String, String[]> fieldUserexits = new HashMap<String, String[]>();
		/** The menus (table MASK_MENUS): select, noselect, edit menu, then the same buttons. */
		String[] menus = { "", "", "", "", "", "" };
	}

	/**
	 * The mask a list or form userexit opens: iwf_lis_ent/iwf_frm_ent entity
	 * [mask], iwf_lis_typ/iwf_frm_typ entity type [mask], iwf_lis_ref/iwf_lis_agg
	 * parent child view [mask]. Its fields are the columns of its records.
	 */
	Mask mask(String usx, String param) throws CallException {
		String[] p = param.trim().split("\\s+");
		Mask m = new Mask();
		m.type = usx.startsWith("iwf_frm") ? 'F' : 'L';
		String maskColumn = m.type == 'F' ? "FORM" : "LIST";
		if (usx.equals("iwf_lis_ref") || usx.equals("iwf_lis_agg")) {
			if (p.length < 3) {
				throw new CallException("Missing parameters", usx + " " + param, 100);
			}
			PlmData.Table relations = theData.table("RELATIONS");
			m.relation = relation(p[0], p[1], p[2], usx.equals("iwf_lis_ref") ? "REF" : "AGG");
			m.name = p.length > 3 ? p[3] : relations.get(m.relation, "LIST");
			m.title = relations.get(m.relation, "TITLE");
			m.parent = p[0];
			m.child = p[1];
			m.view = p[2];
			m.widgetType = usx.equals("iwf_lis_ref") ? "WDG_TYP_REF" : "WDG_TYP_AGG";
			m.table = relations.get(m.relation, "TABLE");
			m.origin = theData.table("ENTITIES").get(entity(m.child), "TABLE");
			m.parentTable = theData.table("ENTITIES").get(entity(m.parent), "TABLE");
			m.fields.addAll(theData.table(m.table).columns());
			m.fields.addAll(theData.table(m.child).columns());
		} else if (usx.equals("iwf_lis_typ") || usx.equals("iwf_frm_typ")) {
			String[] type = theData.table("TYPES").select(Arrays.asList("ENTITY", "NAME"),
					Arrays.asList(p[0], p.length > 1 ? p[1] : "")).stream().findFirst()
					.orElseThrow(() -> new CallException("Unknown type", param, 100));
			m.name = p.length > 2 ? p[2] : theData.table("TYPES").get(type, maskColumn);
			m.title = p[0] + "." + p[1];
			m.parent = m.child = p[0];
			m.view = p[1];
			m.widgetType = "WDG_TYP_TYP";
			m.table = recordTable(p[0], p[1]);
			m.origin = m.parentTable = theData.table("ENTITIES").get(entity(p[0]), "TABLE");
			m.fields.addAll(theData.table(m.table).columns());
		} else if (usx.equals("iwf_lis_ent") || usx.equals("iwf_frm_ent")) {
			PlmData.Table entities = theData.table("ENTITIES");
			String[] row = entity(p[0]);
			m.name = p.length > 1 ? p[p.length - 1] : entities.get(row, maskColumn);
			m.title = entities.get(row, "TITLE");
			m.parent = m.child = p[0];
			m.view = "";
			m.widgetType = "WDG_TYP_ENT";
			m.table = p[0];
			m.origin = m.parentTable = entities.get(row, "TABLE");
			m.fields.addAll(theData.table(m.table).columns());
		} else if (usx.equals(TRASH_MASK)) {
			return trashMask();
		} else {
			throw new CallException("Unknown mask userexit", usx, 100);
		}
		PlmData.Table menus = theData.table("MASK_MENUS");
		String[] row = menus.find("MASK", m.name);
		for (int i = 0; row != null && i < m.menus.length; i++) {
			m.menus[i] = menus.get(row, MENU_COLUMNS[i]);
		}
		PlmData.Table userexits = theData.table("FIELD_USX");
		for (String[] u : userexits.select(Arrays.asList("MASK"), Arrays.asList(m.name))) {
			m.fieldUserexits.put(userexits.get(u, "FIELD"), new String[] { userexits.get(u, "PRE"), userexits.get(u, "POST") });
		}
		return m;
	}

	/**
	 * Adds a mask definition: a line with name, type, title, geometry,
	 * significant fields, record limit, menus, userexits, join, tables,
	 * entities, widget type, view and filter flag; a line with the number of
	 * fields; a line for each field. A widget's mask starts with the system
	 * fields ECI_ROW and ECI_ID.
	 */
	private static void addMask(EciParBuffer buf, Mask m, boolean widget) {
		buf.addNew(m.name);
		buf.add(String.valueOf(m.type));
		buf.add(m.title);
		for (int v : new int[] { 0, 0, 20, 20, 80, 80 }) {
			buf.add(v);
		}
		buf.add("");
		buf.add("");
		buf.add(1); // significant fields
		buf.add(MAX_RECORDS);
		for (String menu : m.menus) {
			buf.add(menu);
		}
		for (int i = 0; i < 6; i++) {
			buf.add(""); // userexits
		}
		for (String s : new String[] { "", m.origin, "", m.parent, m.child, m.parentTable, m.widgetType, m.view, "y" }) {
			buf.add(s);
		}
		List<String> fields = new ArrayList<String>(m.fields);
		if (widget) {
			fields.addAll(0, Arrays.asList(ECI_ROW, ECI_ID));
		}
		buf.addNew(fields.size());
		for (int i = 0; i < fields.size(); i++) {
			String name = fields.get(i);
			String shortName = name.substring(name.indexOf('.') + 1);
			boolean system = shortName.startsWith("C_ID") || shortName.startsWith("ECI_");
			String access = system ? "r" : "w";
			buf.addNew(name);
			buf.add(system ? "y" : "n");
			buf.add(0); // sort
			for (int v : new int[] { i, 0, 20, 20, 1, 1, 0 }) {
				buf.add(v); // geometry, video
			}
			for (int j = 0; j < 4; j++) {
				buf.add(access);
			}
			String[] usx = m.fieldUserexits.getOrDefault(name, new String[] { "", "" });
			for (String s : new String[] { "", "", usx[0], usx[1], shortName, shortName,
					shortName.endsWith("_BLOB") ? "B" : "S", "", "", "", "0", "0", "0", "0", "0", "n", "", "", "", "", "" }) {
				buf.add(s);
			}
		}
	}

	/** eci_usx_cal userexit, parameters, "AS", menu and row: runs a server userexit; its rc. */
	EciPar usxCal(EciServerConnection con, EciPar par) throws CallException {
		return rc(userexit(con, par.get(1), par.get(2), null, new ArrayList<Map<String, String>>()));
	}

	/** eci_nos_usx entity, type, mask, form, mode, bat, userexit, parameters: runs a userexit without selection; its rc. */
	EciPar nosUsx(EciServerConnection con, EciPar par) throws CallException {
		return rc(userexit(con, par.get(7), par.get(8), recordTable(par.get(1), par.get(2)),
				new ArrayList<Map<String, String>>()));
	}

	/** eci_sel_usx entity, type, mask, form, mode, bat, names, values, userexit, parameters: runs a userexit on the selected records; its rc. */
	EciPar selUsx(EciServerConnection con, EciPar par) throws CallException {
		String table = recordTable(par.get(1), par.get(2));
		return rc(userexit(con, par.get(9), par.get(10), table, select(records(table), par.getList(7), par.getList(8))));
	}

	private static EciPar rc(int rc) {
		EciParBuffer buf = new EciParBuffer();
		buf.add(rc);
		return new EciPar(buf);
	}

	/**
	 * Runs a server userexit and returns its rc: edb_mod_graph switches the
	 * session to graphic mode; edb_set_cfg name value sets a configuration
	 * parameter (rc 1 if there is none of the name); edb_set_val column value
	 * sets a column of the selected records of a table (rc 1 without any);
	 * edb_dfl_val column value sets an empty column of the given rows (a
	 * field userexit on a widget's row).
	 */
	private synchronized int userexit(EciServerConnection con, String name, String param, String table,
			List<Map<String, String>> records) throws CallException {
		String[] p = param.trim().split("\\s+", 2);
		String value = p.length > 1 ? p[1] : "";
		switch (name) {
		case "edb_mod_graph":
			theGraphicMode = true;
			return 0;
		case "edb_set_cfg":
			PlmData.Table config = theData.table("EDB-CONFIG");
			String[] row = config.find("T_CFG_DAT.EDB_ID", p[0]);
			if (row == null) {
				return 1;
			}
			row[config.columns().indexOf("T_CFG_DAT.EDB_VALUE")] = value;
			return 0;
		case "edb_dfl_val":
			for (Map<String, String> record : records) {
				String column = theData.table(table).column(p[0]);
				if (record.get(column).isEmpty()) {
					record.put(column, value);
				}
			}
			return 0;
		case "edb_set_val":
			for (Map<String, String> record : records) {
				Map<String, String> values = new LinkedHashMap<String, String>();
				values.put(theData.table(table).column(p[0]), value);
				write(table, values, record.get(cidColumn(table)));
			}
			return records.isEmpty() ? 1 : 0;
		default:
			throw new CallException("Unknown userexit", name, 100);
		}
	}

	// --- menus, session, modules ---------------------------------------------

	/**
	 * eci_rea_men menu, eci_rea_but menu: the number of selections and the
	 * label, then a line per selection (name, text, userexit, parameters,
	 * tip, geometry, sub-menu).
	 */
	EciPar reaMen(EciServerConnection con, EciPar par) throws CallException {
		PlmData.Table menus = theData.table("MENUS");
		List<String[]> rows = menus.select(Arrays.asList("MENU"), Arrays.asList(par.get(1)));
		EciParBuffer buf = new EciParBuffer();
		buf.add(rows.size());
		buf.add(par.get(1));
		for (String[] row : rows) {
			buf.addNew(menus.get(row, "NAME"));
			for (String s : new String[] { menus.get(row, "TEXT"), menus.get(row, "USX"), menus.get(row, "PARAM"), "",
					"0", "0", "0", "0", menus.get(row, "SUBMENU") }) {
				buf.add(s);
			}
		}
		return new EciPar(buf);
	}

	/**
	 * eci_rea_men_cpl menu [widget, field]: the number of lines of the menu
	 * tree, then a line per selection, its level first (name, text,
	 * userexit, parameters, sub-menu, geometry); the selections of a
	 * sub-menu follow it one level deeper.
	 */
	EciPar reaMenCpl(EciServerConnection con, EciPar par) throws CallException {
		List<String[]> lines = new ArrayList<String[]>();
		addMenuTree(lines, par.get(1), 1);
		EciParBuffer buf = new EciParBuffer();
		buf.add(lines.size());
		for (String[] line : lines) {
			buf.addNew(line);
		}
		return new EciPar(buf);
	}

	private void addMenuTree(List<String[]> lines, String menu, int level) throws CallException {
		PlmData.Table menus = theData.table("MENUS");
		for (String[] row : menus.select(Arrays.asList("MENU"), Arrays.asList(menu))) {
			String sub = menus.get(row, "SUBMENU");
			lines.add(new String[] { String.valueOf(level), menus.get(row, "NAME"), menus.get(row, "TEXT"),
					menus.get(row, "USX"), menus.get(row, "PARAM"), sub, "0", "0", "0", "0" });
			if (!sub.isEmpty()) {
				addMenuTree(lines, sub, level + 1);
			}
		}
	}

	/** eci_set_vie view, date: sets the session's version view (1 production at a date, 2 development). */
	EciPar setVie(EciServerConnection con, EciPar par) throws CallException {
		int view = Integer.parseInt(par.get(1).trim());
		if (view < 1 || view > 3) {
			throw new CallException("Unknown version view", par.get(1), 1);
		}
		theView = new String[] { String.valueOf(view), par.get(2) };
		return new EciPar();
	}

	/**
	 * eci_get_sta_inf: the session's state, a line per name and value: the
	 * version view (EDB-VER-VIEW, EDB-VIE-STA-INF), the session mode
	 * (EDB-SES-MOD), the capabilities in use (EDB-CAP-USE) and the table
	 * STATE_INFO.
	 */
	EciPar getStaInf(EciServerConnection con, EciPar par) throws CallException {
		String[] view = theView;
		EciParBuffer buf = new EciParBuffer();
		buf.add("EDB-VER-VIEW");
		buf.add(view[0]);
		buf.addNew("EDB-VIE-STA-INF");
		buf.add("view:" + (view[0].equals("1") ? "Production-date" + view[1] : "Development-"));
		buf.addNew("EDB-SES-MOD");
		buf.add(theGraphicMode ? "graph" : "bat");
		buf.addNew("EDB-CAP-USE");
		buf.add(String.join(" ", theCapabilities));
		PlmData.Table info = theData.table("STATE_INFO");
		for (String[] row : info.rows()) {
			buf.addNew(info.get(row, "NAME"));
			buf.add(info.get(row, "VALUE"));
		}
		return new EciPar(buf);
	}

	/** eci_get_mod_inf: a line per module (table MODULES): name, version, id, its capabilities. */
	EciPar getModInf(EciServerConnection con, EciPar par) throws CallException {
		PlmData.Table modules = theData.table("MODULES");
		EciParBuffer buf = new EciParBuffer();
		for (String[] row : modules.rows()) {
			buf.addNew(modules.get(row, "NAME"));
			buf.add(modules.get(row, "VERSION"));
			buf.add(modules.get(row, "ID"));
			buf.add(modules.get(row, "CAPABILITIES").split(" "));
		}
		return new EciPar(buf);
	}

	/** eci_has_cap module, capability: y if the module has it, else n. */
	EciPar hasCap(EciServerConnection con, EciPar par) throws CallException {
		EciParBuffer buf = new EciParBuffer();
		buf.add(hasCapability(par.get(1), par.get(2)) ? "y" : "n");
		return new EciPar(buf);
	}

	/** eci_use_cap module, capability, on/off: switches it for the session; on, off, or n/a if the module lacks it. */
	EciPar useCap(EciServerConnection con, EciPar par) throws CallException {
		String key = par.get(1) + ":" + par.get(2);
		String state = par.get(3);
		if (!hasCapability(par.get(1), par.get(2))) {
			state = "n/a";
		} else if (state.equals("on")) {
			theCapabilities.add(key);
		} else {
			theCapabilities.remove(key);
		}
		EciParBuffer buf = new EciParBuffer();
		buf.add(state);
		return new EciPar(buf);
	}

	private boolean hasCapability(String module, String capability) throws CallException {
		String[] row = theData.table("MODULES").find("ID", module);
		return row != null
				&& Arrays.asList(theData.table("MODULES").get(row, "CAPABILITIES").split(" ")).contains(capability);
	}

	// --- widgets -------------------------------------------------------------

	/** A widget: a list or form the server holds open for a client, with its rows and query. */
	static class Widget {
		String id;
		Mask mask;
		/** The widget a relation widget follows, and the row of its parent there (0: the current one). */
		Widget mother;
		int motherRow;
		/** The class id of the parent record the client named, null for the mother's row. */
		String parent;
		/** The rows, each with its ECI_ROW (1...) and ECI_ID. */
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		/** ECI_IDs of inserted rows not yet stored, of rows in edit mode. */
		Set<String> inserted = new HashSet<String>();
		Set<String> edited = new HashSet<String>();
		List<String> queryNames = new ArrayList<String>();
		List<String> queryValues = new ArrayList<String>();
		/** The row worked on last, 0 for none. */
		int current;
		int newRows;
	}

	/** eci_wdg_opn userexit, parameters, context, fields, widget id, mother widget, mother row: id and mask of the widget. */
	EciPar wdgOpn(EciServerConnection con, EciPar par) throws CallException {
		Widget w = par.get(1).isEmpty() ? widget(par.get(5)) : null;
		if (w == null) {
			w = new Widget();
			w.mask = par.get(1).equals(TRASH_MASK) ? trashMask() : mask(par.get(1), par.get(2));
			if (par.getParNum() >= 7) {
				w.mother = theWidgets.get(par.get(6));
				w.motherRow = Integer.parseInt(par.get(7).trim());
			}
			w.id = "WDG" + theWidgetCount.incrementAndGet();
			theWidgets.put(w.id, w);
		}
		EciParBuffer buf = new EciParBuffer();
		buf.add(w.id);
		addMask(buf, w.mask, true);
		return new EciPar(buf);
	}

	/** eci_wdg_cls widget: closes it. */
	EciPar wdgCls(EciServerConnection con, EciPar par) throws CallException {
		theWidgets.remove(widget(par.get(1)).id);
		return new EciPar();
	}

	/** eci_wdg_qry widget: id, number of query names, names, values. */
	EciPar wdgQry(EciServerConnection con, EciPar par) throws CallException {
		Widget w = widget(par.get(1));
		EciParBuffer buf = new EciParBuffer();
		buf.add(w.id);
		buf.addNew(w.queryNames.size());
		buf.addNew(new StringArray(w.queryNames.toArray(new String[0])));
		buf.addNew(new StringArray(w.queryValues.toArray(new String[0])));
		return new EciPar(buf);
	}

	/** eci_wdg_cnt widget, names, values: id and number of matching records. */
	EciPar wdgCnt(EciServerConnection con, EciPar par) throws CallException {
		Widget w = widget(par.get(1));
		EciParBuffer buf = new EciParBuffer();
		buf.add(w.id);
		buf.addNew(select(source(w), recordNames(w, par.getList(2)), par.getList(3)).size());
		return new EciPar(buf);
	}

	/**
	 * eci_wdg_rea widget, parent id and row, names, values, limit, return
	 * names: rows of ECI_ROW selections, else the widget's rows for the query
	 * (empty names: its query again), of the parent record (its class id, or
	 * its row in the mother widget) if one is named. Id, total, count,
	 * names, the rows.
	 */
	EciPar wdgRea(EciServerConnection con, EciPar par) throws CallException {
		Widget w = widget(par.get(1));
		List<String> parent = par.getList(2);
		if (!parent.isEmpty() && !parent.get(0).isEmpty() && !parent.get(0).equals("0")) {
			w.parent = parent.get(0);
		} else if (parent.size() > 1 && parent.get(1).trim().matches("[1-9][0-9]*")) {
			w.parent = null;
			w.motherRow = Integer.parseInt(parent.get(1).trim());
		}
		List<String> names = par.getList(3);
		List<String> values = par.getList(4);
		List<Map<String, String>> rows;
		if (names.contains(ECI_ROW)) {
			rows = select(w.rows, names, values);
		} else {
			if (!String.join("", names).isEmpty()) {
				w.queryNames = recordNames(w, names);
				w.queryValues = new ArrayList<String>(values);
			}
			w.rows.clear();
			w.inserted.clear();
			w.edited.clear();
			w.current = 0;
			for (Map<String, String> record : select(source(w), w.queryNames, w.queryValues)) {
				if (w.rows.size() < MAX_RECORDS || "off".equals(par.get(5))) {
					addRow(w, record, record.get(recordIdColumn(w)));
				}
			}
			rows = w.rows;
		}
		EciParBuffer buf = new EciParBuffer();
		buf.add(w.id);
		buf.addNew(w.rows.size());
		buf.addNew(rows.size());
		addRows(buf, rows, par.getList(6));
		return new EciPar(buf);
	}

	/** eci_wdg_ins widget, ..., return names: id, new row, total, 1, names, the new row. */
	EciPar wdgIns(EciServerConnection con, EciPar par) throws CallException {
		Widget w = widget(par.get(1));
		Map<String, String> row = new LinkedHashMap<String, String>();
		for (String field : w.mask.fields) {
			row.put(field, "");
		}
		return insertRow(w, row, par);
	}

	/** adds a new row to the widget and answers id, new row, total, 1, names, the new row */
	private EciPar insertRow(Widget w, Map<String, String> row, EciPar par) {
		row = addRow(w, row, "N" + ++w.newRows);
		w.inserted.add(row.get(ECI_ID));
		w.current = w.rows.size();
		EciParBuffer buf = new EciParBuffer();
		buf.add(w.id);
		buf.addNew(w.current);
		buf.addNew(w.rows.size());
		buf.addNew(1);
		addRows(buf, Arrays.asList(row), par.getList(5));
		return new EciPar(buf);
	}

	/** eci_wdg_upd widget, row, names, values, return names: puts the row in edit mode. */
	EciPar wdgUpd(EciServerConnection con, EciPar par) throws CallException {
		Widget w = widget(par.get(1));
		w.edited.add(row(w, par.get(2)).get(ECI_ID));
		return wdgWri(con, par);
	}

	/** eci_wdg_wri widget, row, names, values, return names: writes the values into the row; id, names, the row. */
	EciPar wdgWri(EciServerConnection con, EciPar par) throws CallException {
		Widget w = widget(par.get(1));
		Map<String, String> row = row(w, par.get(2));
		for (Map.Entry<String, String> e : values(par.getList(3), par.getList(4)).entrySet()) {
			row.put(row.containsKey(e.getKey()) ? e.getKey() : field(w, e.getKey()), e.getValue());
		}
		w.current = Integer.parseInt(row.get(ECI_ROW));
		EciParBuffer buf = new EciParBuffer();
		buf.add(w.id);
		addRows(buf, Arrays.asList(row), par.getList(5));
		return new EciPar(buf);
	}

	/** eci_wdg_prf widget, row, field, return names: runs the field's pre-field userexit on the row; id, names, the row. */
	EciPar wdgPrf(EciServerConnection con, EciPar par) throws CallException {
		return fieldUserexit(con, par, 0);
	}

	/** eci_wdg_pof widget, row, field, return names: runs the field's post-field userexit on the row; id, names, the row. */
	EciPar wdgPof(EciServerConnection con, EciPar par) throws CallException {
		return fieldUserexit(con, par, 1);
	}

	private EciPar fieldUserexit(EciServerConnection con, EciPar par, int which) throws CallException {
		Widget w = widget(par.get(1));
		Map<String, String> row = row(w, par.get(2));
		String[] usx = w.mask.fieldUserexits.get(field(w, par.get(3)));
		if (usx != null && !usx[which].isEmpty()) {
			String[] call = usx[which].split("\\s+", 2);
			userexit(con, call[0], call.length > 1 ? call[1] : "", w.mask.table, Arrays.asList(row));
		}
		EciParBuffer buf = new EciParBuffer();
		buf.add(w.id);
		addRows(buf, Arrays.asList(row), par.getList(4));
		return new EciPar(buf);
	}

	/** eci_wdg_upd_sto widget, row, names, values, return names: writes the values and stores the row. */
	EciPar wdgUpdSto(EciServerConnection con, EciPar par) throws CallException {
		wdgWri(con, par);
		Widget w = widget(par.get(1));
		Map<String, String> row = row(w, par.get(2));
		store(w, row);
		w.inserted.remove(row.get(ECI_ID));
		w.edited.remove(row.get(ECI_ID));
		EciParBuffer buf = new EciParBuffer();
		buf.add(w.id);
		addRows(buf, Arrays.asList(row), par.getList(5));
		return new EciPar(buf);
	}

	/** eci_wdg_sto widget, return names: stores the inserted and edited rows; id, total, stored, names, rows, 0 aborted. */
	EciPar wdgSto(EciServerConnection con, EciPar par) throws CallException {
		Widget w = widget(par.get(1));
		List<Map<String, String>> stored = new ArrayList<Map<String, String>>();
		for (Map<String, String> row : w.rows) {
			if (w.inserted.contains(row.get(ECI_ID)) || w.edited.contains(row.get(ECI_ID))) {
				store(w, row);
				stored.add(row);
			}
		}
		w.inserted.clear();
		w.edited.clear();
		EciParBuffer buf = new EciParBuffer();
		buf.add(w.id);
		buf.addNew(w.rows.size());
		buf.addNew(stored.size());
		addRows(buf, stored, par.getList(2));
		buf.addNew(0);
		buf.addNew(new StringArray(par.getList(2).toArray(new String[0])));
		return new EciPar(buf);
	}

	/** eci_wdg_abo, eci_wdg_exi widget, return names: drops inserted rows, reads edited ones again; id, total, rows. */
	EciPar wdgAbo(EciServerConnection con, EciPar par) throws CallException {
		Widget w = widget(par.get(1));
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>(w.rows);
		w.rows.clear();
		for (Map<String, String> row : rows) {
			String id = row.get(ECI_ID);
			if (w.edited.contains(id) && !w.inserted.contains(id)) {
				addRow(w, find(source(w), recordIdColumn(w), id), id);
			} else if (!w.inserted.contains(id)) {
				addRow(w, row, id);
			}
		}
		w.inserted.clear();
		w.edited.clear();
		EciParBuffer buf = new EciParBuffer();
		buf.add(w.id);
		buf.addNew(w.rows.size());
		buf.addNew(w.rows.size());
		addRows(buf, w.rows, par.getList(2));
		return new EciPar(buf);
	}

	/**
	 * eci_wdg_del widget, parent id, ECI_ROW, row, limit, "off" to keep it in
	 * the trashcan, return names: deletes the row's record; id, rows before,
	 * "", rows after, their number, names, the rows.
	 */
	EciPar wdgDel(EciServerConnection con, EciPar par) throws CallException {
		Widget w = widget(par.get(1));
		Map<String, String> row = row(w, par.get(4));
		int before = w.rows.size();
		String id = row.get(ECI_ID);
		if (!w.inserted.contains(id)) {
			if (w.mask.relation != null) {
				remove(w.mask.table, row.get(w.mask.table + ".C_ID"));
			} else {
				delete(w.mask.parent, w.mask.table, row.get(cidColumn(w.mask.table)), "off".equals(par.get(6)));
			}
		}
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>(w.rows);
		rows.remove(row);
		w.rows.clear();
		for (Map<String, String> r : rows) {
			addRow(w, r, r.get(ECI_ID));
		}
		w.inserted.remove(id);
		w.edited.remove(id);
		w.current = 0;
		EciParBuffer buf = new EciParBuffer();
		buf.add(w.id);
		buf.addNew(before);
		buf.addNew("");
		buf.addNew(w.rows.size());
		buf.addNew(w.rows.size());
		addRows(buf, w.rows, par.getList(7));
		return new EciPar(buf);
	}

	/** eci_wdg_clr widget: empties the widget's rows; id, "", 0 rows. */
	EciPar wdgClr(EciServerConnection con, EciPar par) throws CallException {
		Widget w = widget(par.get(1));
		w.rows.clear();
		w.inserted.clear();
		w.edited.clear();
		w.current = 0;
		EciParBuffer buf = new EciParBuffer();
		buf.add(w.id);
		buf.addNew("");
		buf.addNew(0);
		buf.addNew(0);
		addRows(buf, w.rows, Arrays.asList(""));
		return new EciPar(buf);
	}

	/** eci_wdg_dup widget, row, ..., return names: inserts a copy of the row; id, new row, total, 1, names, the row. */
	EciPar wdgDup(EciServerConnection con, EciPar par) throws CallException {
		Widget w = widget(par.get(1));
		Map<String, String> row = new LinkedHashMap<String, String>(row(w, par.get(2)));
		for (String field : w.mask.fields) {
			if (field.substring(field.indexOf('.') + 1).startsWith("C_ID")) {
				row.put(field, "");
			}
		}
		return insertRow(w, row, par);
	}

	/**
	 * eci_wdg_rea_nxt widget, return names: adds the next records of the
	 * query beyond the widget's rows (rc 102 if there are none); id, total,
	 * the number of new rows, names, the new rows.
	 */
	EciPar wdgReaNxt(EciServerConnection con, EciPar par) throws CallException {
		Widget w = widget(par.get(1));
		List<Map<String, String>> records = select(source(w), w.queryNames, w.queryValues);
		int first = w.rows.size() - w.inserted.size();
		if (first >= records.size()) {
			throw new CallException("No more records", w.id, 102);
		}
		List<Map<String, String>> added = new ArrayList<Map<String, String>>();
		for (Map<String, String> record : records.subList(first, Math.min(records.size(), first + MAX_RECORDS))) {
			added.add(addRow(w, record, record.get(recordIdColumn(w))));
		}
		EciParBuffer buf = new EciParBuffer();
		buf.add(w.id);
		buf.addNew(w.rows.size());
		buf.addNew(added.size());
		addRows(buf, added, par.getList(2));
		return new EciPar(buf);
	}

	/** eci_wdg_nos widget, parent id, menu and row, userexit, parameters, return names: id, rc, total, rows. */
	EciPar wdgNos(EciServerConnection con, EciPar par) throws CallException {
		Widget w = widget(par.get(1));
		int rc = userexit(con, par.get(4), par.get(5), w.mask.table, new ArrayList<Map<String, String>>());
		return widgetUserexitResult(w, rc, par.getList(6));
	}

	/**
	 * eci_wdg_sls, eci_wdg_eds widget, parent id, rows, field (menu, row),
	 * userexit, parameters, return names: runs the userexit on the rows'
	 * records; id, rc, total, rows.
	 */
	EciPar wdgSls(EciServerConnection con, EciPar par) throws CallException {
		Widget w = widget(par.get(1));
		List<Map<String, String>> records = new ArrayList<Map<String, String>>();
		for (String row : par.getList(3)) {
			records.add(row(w, row));
		}
		int rc = userexit(con, par.get(5), par.get(6), w.mask.table, records);
		return widgetUserexitResult(w, rc, par.getList(7));
	}

	/** Reads the widget's stored rows again and answers id, rc, total, the rows. */
	private EciPar widgetUserexitResult(Widget w, int rc, List<String> names) throws CallException {
		List<Map<String, String>> records = source(w);
		for (Map<String, String> row : w.rows) {
			for (Map<String, String> record : select(records, Arrays.asList(recordIdColumn(w)),
					Arrays.asList(row.get(ECI_ID)))) {
				row.putAll(record);
			}
		}
		EciParBuffer buf = new EciParBuffer();
		buf.add(w.id);
		buf.addNew(rc);
		buf.addNew(w.rows.size());
		buf.addNew(w.rows.size());
		addRows(buf, w.rows, names);
		return new EciPar(buf);
	}

	/** eci_ret_tra: opens a widget on the trashcan and returns its id. */
	EciPar retTra(EciServerConnection con, EciPar par) throws CallException {
		EciParBuffer buf = new EciParBuffer();
		buf.add(TRASH_MASK);
		buf.addNew("");
		EciParBuffer result = new EciParBuffer();
		result.add(wdgOpn(con, new EciPar(buf)).get(1));
		return new EciPar(result);
	}

	/** eci_rea_tra: the number of records in the trashcan, then each with the columns of TRASH. */
	synchronized EciPar reaTra(EciServerConnection con, EciPar par) throws CallException {
		PlmData.Table trash = theData.table("TRASH");
		EciParBuffer buf = new EciParBuffer();
		buf.add(trash.rows().size());
		for (String[] row : trash.rows()) {
			buf.addNew(row);
		}
		return new EciPar(buf);
	}

	/** eci_rol_tra class ids, tables: puts the records back from the trashcan. */
	synchronized EciPar rolTra(EciServerConnection con, EciPar par) throws CallException {
		List<String> ids = par.getList(1);
		List<String> tables = par.getList(2);
		for (int i = 0; i < ids.size(); i++) {
			String[] row = theTrash.remove(tables.get(i) + "/" + ids.get(i));
			if (row == null) {
				throw new CallException("Not in the trashcan", tables.get(i) + " C_ID=" + ids.get(i), 32);
			}
			theData.table(tables.get(i)).rows().add(row);
			String id = ids.get(i);
			String table = tables.get(i);
			theData.table("TRASH").rows().removeIf(r -> r[0].equals(id) && r[1].equals(table));
		}
		return new EciPar();
	}

	/** eci_del_tra: empties the trashcan. */
	synchronized EciPar delTra(EciServerConnection con, EciPar par) throws CallException {
		theTrash.clear();
		theData.table("TRASH").rows().clear();
		return new EciPar();
	}

	/** The mask of the trashcan: its fields are the columns of the table TRASH. */
	private Mask trashMask() throws CallException {
		Mask m = new Mask();
		m.name = TRASH_MASK;
		m.type = 'L';
		m.title = "Trashcan";
		m.origin = m.table = "TRASH";
		m.parent = m.child = m.parentTable = m.widgetType = m.view = "";
		m.fields.addAll(theData.table("TRASH").columns());
		return m;
	}

	private Widget widget(String id) throws CallException {
		Widget w = theWidgets.get(id);
		if (w == null) {
			throw new CallException("Unknown widget", id, 100);
		}
		return w;
	}

	private static Map<String, String> row(Widget w, String row) throws CallException {
		int i = Integer.parseInt(row.trim());
		if (i < 1 || i > w.rows.size()) {
			throw new CallException("No such row", w.id + " row " + row, 100);
		}
		return w.rows.get(i - 1);
	}

	/** The field of the widget's mask a short name stands for. */
	private static String field(Widget w, String name) {
		for (String f : w.mask.fields) {
			if (f.equals(w.mask.origin + "." + name)) {
				return f;
			}
		}
		return name;
	}

	/** The records a widget shows: the table's, or a relation's of the parent record. */
	private List<Map<String, String>> source(Widget w) throws CallException {
		if (w.mask.relation == null) {
			return w.mask.table.equals("TRASH") ? new ArrayList<Map<String, String>>() : records(w.mask.table);
		}
		return related(w.mask.relation, parentId(w));
	}

	/** The class id of the parent record of a relation widget, null for none. */
	private String parentId(Widget w) throws CallException {
		if (w.parent != null) {
			return w.parent;
		}
		Widget m = w.mother;
		int row = m == null ? 0 : w.motherRow > 0 ? w.motherRow : m.current;
		return row > 0 && row <= m.rows.size() ? value(m.rows.get(row - 1), w.mask.parentTable + ".C_ID") : null;
	}

	/** Selection names for the widget's records: ECI_ID stands for the column that identifies them. */
	private List<String> recordNames(Widget w, List<String> names) throws CallException {
		List<String> result = new ArrayList<String>();
		for (String name : names) {
			result.add(name.equals(ECI_ID) ? recordIdColumn(w) : name);
		}
		return result;
	}

	/** The column whose value identifies a record of the widget (the relation's or the table's C_ID). */
	private String recordIdColumn(Widget w) throws CallException {
		return w.mask.relation != null ? w.mask.table + ".C_ID" : cidColumn(w.mask.table);
	}

	/** Adds a row with the values of a record and returns it. */
	private static Map<String, String> addRow(Widget w, Map<String, String> record, String id) {
		Map<String, String> row = new LinkedHashMap<String, String>(record);
		row.put(ECI_ROW, String.valueOf(w.rows.size() + 1));
		row.put(ECI_ID, id);
		w.rows.add(row);
		return row;
	}

	/** Adds a line of names and a line for each row. */
	private static void addRows(EciParBuffer buf, List<Map<String, String>> rows, List<String> names)
			throws CallException {
		buf.addNew(new StringArray(names.toArray(new String[0])));
		for (Map<String, String> row : rows) {
			buf.end();
			for (String name : names) {
				buf.add(value(row, name));
			}
		}
	}

	/**
	 * Stores a row: writes it into its table, a relation's row linking the
	 * parent record and the child record its first child field names.
	 */
	private void store(Widget w, Map<String, String> row) throws CallException {
		String table = w.mask.table;
		String id = w.inserted.contains(row.get(ECI_ID)) ? null : row.get(recordIdColumn(w));
		if (w.mask.relation != null) {
			String parent = parentId(w);
			if (parent == null) {
				throw new CallException("No parent record", w.id, 100);
			}
			PlmData.Table child = theData.table(w.mask.child);
			String key = child.columns().get(1);
			Map<String, String> values = new LinkedHashMap<String, String>(row);
			values.put(table + ".C_ID_1", parent);
			values.put(table + ".C_ID_2", find(records(w.mask.child), key, row.get(key)).get(cidColumn(w.mask.child)));
			id = write(table, values, id);
			row.putAll(find(related(w.mask.relation, parent), table + ".C_ID", id));
		} else {
			id = write(table, row, id);
			row.putAll(find(records(table), cidColumn(table), id));
		}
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
