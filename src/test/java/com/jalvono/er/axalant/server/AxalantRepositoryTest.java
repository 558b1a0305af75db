/*
 * Runs integration tests against an EciDaemon started on a background thread on free local ports,
 * whose StartCmd launches PlmServer with its data file through this JVM and class path. One test
 * runs the AxalantWidget program as a child process and checks its printed output and the server
 * afterwards. The other drives AxalantRepository through its own EciClient session over queries,
 * writes, relation records, a mask menu call, version views, capabilities, types, the trashcan,
 * server calls and the callback server. After all tests the daemon is shut down through its admin
 * port.
 */
package com.jalvono.er.axalant.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jalvono.eci.EciClient;
import com.jalvono.eci.EciClientParams;
import com.jalvono.eci.EciParBuffer;
import com.jalvono.eci.daemon.DaemonConnector;
import com.jalvono.eci.daemon.EciDaemon;
import com.jalvono.er.Actor;
import com.jalvono.er.EntityRecord;
import com.jalvono.er.Record;
import com.jalvono.er.RecordList;
import com.jalvono.er.RelationTypeEnum;
import com.jalvono.er.axalant.AxalantEntity;
import com.jalvono.er.axalant.AxalantRecord;
import com.jalvono.er.axalant.AxalantRelation;
import com.jalvono.er.axalant.AxalantRepository;
import com.jalvono.er.axalant.AxalantTrashcan;
import com.jalvono.er.axalant.DefaultInfoPropertyManager;
import com.jalvono.er.axalant.MenuTypeEnum;
import com.jalvono.er.axalant.MetaMenuSelection;
import com.jalvono.er.axalant.UsxParam;
import com.jalvono.er.axalant.VersionViewEnum;
import com.jalvono.er.axalant.ViewTypeEnum;
import com.jalvono.er.query.DefaultQuerySelection;
import com.jalvono.er.query.EntityQuerySelection;
import com.jalvono.er.query.Operator;
import com.jalvono.er.util.RecordVector;
import com.jalvono.share.callable.CallableException;
import com.jalvono.stubs.plmserver.PlmServer;

import java.io.File;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.Properties;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * AxalantWidget and AxalantRepository against one daemon on free ports whose
 * StartCmd runs the PLM server stand-in.
 */
class AxalantRepositoryTest {

    /**
     * Set once in startDaemon and read by both tests: port for client connections, adminPort for
     * the shutdown.
     */
    private static int port;
    private static int adminPort;
    private static Thread daemonThread;
    /**
     * Passed to the record calls that take an actor, such as createEntityRecord, setValue, write,
     * unlock and copy.
     */
    private static final Actor ACTOR = () -> "AxalantRepositoryTest";

    /**
     * Binding port 0 lets the operating system pick an unused port; the socket is closed on return
     * so the daemon can bind that number.
     */
    private static int freePort() throws Exception {
        try (ServerSocket s = new ServerSocket(0)) {
            return s.getLocalPort();
        }
    }

    /**
     * Builds a command prefix of this JVM's java executable, -cp and the location EciDaemon was
     * loaded from; callers append a main class and arguments, and the widget test splits the line
     * on spaces, so neither path may contain a space.
     */
    private static String java() throws Exception {
        return System.getProperty("java.home") + File.separator + "bin" + File.separator + "java -cp "
            + new File(EciDaemon.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath();
    }

    @BeforeAll
    static void startDaemon() throws Exception {
        port = freePort();
        adminPort = freePort();
        // PortRange is written as first-(first+30), e.g. 50000-50030, a span of 31 ports starting
        // at a free one.
        int first = freePort();
        Properties p = new Properties();
        p.setProperty("Port", Integer.toString(port));
        p.setProperty("AdminPort", Integer.toString(adminPort));
        p.setProperty("RegistrationPort", Integer.toString(freePort()));
        p.setProperty("PortRange", first + "-" + (first + 30));
        p.setProperty("AdminPwd", "secret");
        // The absolute path of PlmServer's data file lets the started server find it whatever its
        // working directory is.
        p.setProperty("StartCmd", java() + " " + PlmServer.class.getName() + " "
            + new File(PlmServer.DATA_FILE).getAbsolutePath());
        // The daemon runs on its own thread so startDaemon can return; stopDaemon joins that
        // thread.
        daemonThread = new Thread(new EciDaemon(p)::run);
        daemonThread.start();
    }

    @AfterAll
    static void stopDaemon() throws Exception {
        // Uses the AdminPwd configured above, then waits at most 30 seconds for the daemon thread
        // to end.
        new DaemonConnector("localhost", adminPort, "secret").shutdownDaemon("AXALANTShutdown");
        daemonThread.join(30000);
    }

    @Test
    void axalantWidgetProgramWritesAndDeletesThroughTheDaemon() throws Exception {
        // Splitting the line on spaces turns the java() prefix into separate arguments; stderr is
        // merged into stdout so the assertion message shows everything the program wrote.
        Process p = new ProcessBuilder((java() + " com.jalvono.er.axalant.AxalantWidget localhost " + port + " app1")
            .split(" ")).redirectErrorStream(true).start();
        // All output is read before waitFor, so the child cannot stall on a full pipe; ISO-8859-1
        // maps each byte to one char.
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.ISO_8859_1);
        assertTrue(p.waitFor(60, TimeUnit.SECONDS));
        assertEquals(0, p.exitValue(), out);
        // Each fragment is matched with contains, so only these pieces of the output are fixed,
        // not their order or the rest.
        for (String s : new String[] {"is: DefaultQuerySelection [ ]", "meta class = \nEDB-CONFIG/EDB-CFG-LI",
                "Number of record: 3", "RecordList = [wdgRec[ID=1, row=1, sig=EDB-CHR-ENC-JVM], wdgRec[ID=2",
                "Relation widget meta class = \nEDB-CONFIG-(REF/STR)-EDB-CONFIG", "name='AGG_FLAG' operator='==' value='0'"}) {
            assertTrue(out.contains(s), s);
        }
        // the record 42 and its relation record are gone again
        EciClient con = new EciClient(new EciClientParams("localhost", Integer.toString(port), "<user>", "<password>", "app1"));
        // The finally block closes the session even when an assertion fails.
        try {
            assertEquals(0, con.readEntity("EDB-CONFIG", new String[] {"T_CFG_DAT.EDB_ID"}, new String[] {"42"},
                new String[] {"T_CFG_DAT.C_ID"}).size());
            assertEquals(0, con.readEntity("T_CFG_STR", new String[0], new String[0], new String[] {"T_CFG_STR.C_ID"}).size());
        } finally {
            con.close();
        }
    }

    @Test
    void repositoryQueriesWritesRelatesTrashesAndCallsUserexits() throws Exception {
        EciClient con = new EciClient(new EciClientParams("localhost", Integer.toString(port), "DEMOEP", "DEMOEP", "app2"));
        try {
            AxalantRepository rep = AxalantRepository.createRepository(con);
            AxalantEntity cfg = rep.createAxalantEntity("EDB-CONFIG");
            RecordList list = cfg.getRecordList(new DefaultQuerySelection("T_CFG_DAT.EDB_ID", Operator.BEGINSWITH, "EDB-N"));
            assertEquals(1, list.size());
            assertEquals("JPN", list.get(0).getString("T_CFG_DAT.EDB_VALUE"));
            list = rep.evaluate(new EntityQuerySelection(cfg, "T_CFG_DAT.EDB_ID", "EDB-CHR-ENC-JVM")).getRecordList();
            assertEquals("ISO8859-1", list.get(0).getString("T_CFG_DAT.EDB_VALUE"));
            // This count runs before P and C are written below, so it sees only the records the
            // server started with.
            assertEquals(3, cfg.countRecords(new DefaultQuerySelection("T_CFG_DAT.EDB_ID", Operator.NEQ, "")));

            // create, update and read records
            EntityRecord parent = cfg.createEntityRecord(ACTOR);
            parent.setValue(ACTOR, "T_CFG_DAT.EDB_ID", "P");
            // The child is written twice, once to create it and once to store the changed value,
            // which the query on v1 then finds.
            parent.write(ACTOR);
            EntityRecord child = cfg.createEntityRecord(ACTOR);
            child.setValue(ACTOR, "T_CFG_DAT.EDB_ID", "C");
            child.write(ACTOR);
            child.setValue(ACTOR, "T_CFG_DAT.EDB_VALUE", "v1");
            child.write(ACTOR);
            assertEquals("C", cfg.getRecordList(new DefaultQuerySelection("T_CFG_DAT.EDB_VALUE", "v1")).get(0)
                .getString("T_CFG_DAT.EDB_ID"));

            // relation records on the self-reference
            AxalantRelation str = cfg.getRelation(cfg, RelationTypeEnum.REFINE, ViewTypeEnum.STRUCTURE);
            // createRecord links parent and child under the structure view of the REFINE
            // self-relation; writing it with position 10 and then 20 must leave one relation
            // record holding 20, which also carries the child's attributes.
            Record link = str.createRecord(ACTOR, parent, child);
            link.setValue(ACTOR, "T_CFG_STR.POSITION", "10");
            link.write(ACTOR);
            link.setValue(ACTOR, "T_CFG_STR.POSITION", "20");
            link.write(ACTOR);
            list = str.getRecordList(parent);
            assertEquals(1, list.size());
            assertEquals("20", list.get(0).getString("T_CFG_STR.POSITION"));
            assertEquals("C", list.get(0).getString("T_CFG_DAT.EDB_ID"));
            // The link is unlocked before delete; afterwards the parent lists no relation records.
            link.unlock(ACTOR);
            link.delete();
            assertEquals(0, str.getRecordList(parent).size());

            // a userexit of the list mask's menu on a selected record
            MetaMenuSelection set = rep.createMetaMask("EDB-CFG-LI", "EDB-CONFIG").getMenu(MenuTypeEnum.MEN_SEL)
                .selections().nextElement();
            MetaMenuSelection eng = set.getSubMenu().selections().nextElement();
            assertEquals("English", eng.getText());
            // The RecordVector hands child to the call, and the new value ENG is visible on the
            // same child object without reading it again.
            assertEquals(0, cfg.callUsx(eng.getUsxCall(), new RecordVector(child)).intValue());
            assertEquals("ENG", child.getString("T_CFG_DAT.EDB_VALUE"));

            // the session's version view, the modules' capabilities
            rep.setVersionView(VersionViewEnum.PRODUCTION);
            assertEquals("Production", rep.getVersionViewTitle());
            DefaultInfoPropertyManager info = (DefaultInfoPropertyManager) rep.getInfoPropMan();
            // refreshData is called before the info manager's version view value and title are
            // read.
            info.refreshData();
            assertEquals("1", info.getVersionViewValue());
            assertEquals("Production", info.getVersionViewTitle());
            assertTrue(rep.hasCapability("EDB", "TRASH"));
            assertTrue(rep.useCapability("CRM", "PHASE", true));
            // A capability the module lacks gives false rather than an exception.
            assertFalse(rep.useCapability("CRM", "NONE", true));

            // types
            assertEquals("CATIA", rep.createAxalantEntity("EDB-DOCUMENT.CAD").getRecordList()
                .get(0).getString("T_DOC_CAD.CAD_SYSTEM"));

            // the trashcan keeps a deleted record until it is rolled back or emptied
            rep.setTrashcanEnabled(true);
            AxalantTrashcan trash = rep.getTrashcan();
            // The id is taken before delete so the trash entry can be matched through its
            // A_ORIGN_CID attribute.
            String id = child.getId();
            // Both records are unlocked before either is deleted.
            child.unlock(ACTOR);
            parent.unlock(ACTOR);
            child.delete();
            list = trash.update();
            assertEquals(id, list.get(0).getString(AxalantTrashcan.A_ORIGN_CID));
            trash.rollback(list);
            assertEquals(0, trash.update().size());
            assertEquals(1, cfg.countRecords(new DefaultQuerySelection("T_CFG_DAT.EDB_VALUE", "ENG")));
            parent.delete();
            assertEquals(1, trash.update().size());
            trash.clear();
            assertEquals(0, trash.update().size());
            assertEquals(0, cfg.countRecords(new DefaultQuerySelection("T_CFG_DAT.EDB_ID", "P")));

            // server userexits
            assertEquals(0, rep.callUsx(":server:edb_set_cfg", new UsxParam("EDB-NLS-LNG DEU")).intValue());
            assertEquals(1, rep.callUsx("edb_set_cfg", new UsxParam("EDB-NONE x")).intValue());
            assertEquals(1, cfg.countRecords(new DefaultQuerySelection("T_CFG_DAT.EDB_VALUE", "DEU")));
            assertEquals(100, assertThrows(CallableException.class,
                () -> rep.callUsx("edb_none", new UsxParam(""))).getRC());

            // the server's call back reaches the caller's callback class
            rep.startCallbackServer(getClass().getPackage().getName(), true);
            EciParBuffer par = new EciParBuffer();
            par.add("W");
            par.addNew("disk full");
            rep.callEci("eci_mes_wri", par);
            assertEquals("W:disk full", MesWriCallback.last);

            // a copy leaves its source alone; clearing the record map drops every cached record
            Record source = cfg.getRecordList(new DefaultQuerySelection("T_CFG_DAT.EDB_ID", "EDB-CHR-ENC-JVM")).get(0);
            Record copy = source.copy(ACTOR);
            assertFalse(source.getAttribute("T_CFG_DAT.EDB_VALUE").isDirty());
            assertTrue(copy.getAttribute("T_CFG_DAT.EDB_VALUE").isDirty());
            rep.clearRecordMap();
            assertFalse(((AxalantRecord) source).isValid());
            rep.clearRecordMap();
        } finally {
            con.close();
        }
    }
}
