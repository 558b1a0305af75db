/*
 * Connects to a server using the host, port and app from the command line and prints the user. It
 * then reads the server's JVM encoding and encoded-language settings and switches the connection
 * to that encoding. It reads project names in the first listed encoded language, printing each row
 * both as returned and decoded. Last, it round-trips sample strings with umlauts through Base64 to
 * check that decoding gives them back. Trace options are removed from the argument list before the
 * three positional arguments are checked.
 */
package com.jalvono.eci;

import com.jalvono.share.trace.Trace;
import com.jalvono.share.util.StringArray;
import com.jalvono.share.util.StringIterator;
import com.jalvono.share.util.StringList;

import java.util.Iterator;
import java.util.StringTokenizer;

public final class TestConnection {
    private TestConnection() {
    } // TestConnection()

    //=========================================================================
    public static void main(String[] mainArgs) {
        EciConnection conn = null;

        StringList args = new StringArray(mainArgs);
        StringIterator it = args.stringIterator();
        while (it.hasNext()) {
            String s = it.nextString();
            if (s.equals("-trace")) {
                Trace.addMask(1);
                it.remove();
            } else if (s.equals("-debug")) {
                Trace.addMask(2);
                it.remove();
            } else if (s.equals("-ecitrace")) {
                Trace.addMask(EciCon.class, 1);
                Trace.addMask(EciClient.class, 1);
                Trace.addMask(EciCallbackServer.class, 1);
                it.remove();
            }
        }
        // A wrong argument count prints usage and returns without connecting.
        if (args.size() != 3) {
            System.err.println("Usage: TestConnection [-trace][-debug] host port app");
            return;
        }

        try {
            EciClientParams params = new EciClientParams(args.getString(0), 
                                                         args.getString(1), "DEMOEP",
                                                         "DEMOEP", args.getString(2));
            // ISO8859-1 is used only until the server's configured encoding is read below.
            params.setEncoding("ISO8859-1");
            System.out.println("Opening connection to " + params);

            conn            = EciConnectionFactory.connect(params);
            EciPar retPar   = conn.call("eci_rea_edb_usr");
            System.out.println("I am "+retPar.get(1)+"/"+retPar.get(2));

            String jvmEnc = conn.getConfigParam("EDB-CHR-ENC-JVM");
            System.out.println("EDB-CHR-ENC-JVM = "+jvmEnc);
            // From here on, values are encoded and decoded with the server's JVM encoding.
            conn.setEncoding(jvmEnc);
            String utfLanguages = conn.getConfigParam("EDB-NLS-LNG");
            System.out.println("EDB-NLS-LNG = "+utfLanguages);
            String usrLng = conn.getUserLanguage();
            System.out.println("User data language is = "+usrLng);
            System.out.println("Language " + usrLng + " is " + 
                ((conn.isEncodedLanguage(usrLng)) ? "" : "not ") + "encoded!");
            String utfTestLng = "";
            // Takes the first comma-separated entry, so "DE,FR" gives "DE"; an empty setting
            // leaves the suffix empty and the column name ends in an underscore.
            if (utfLanguages.length() > 0) {
                StringTokenizer st = new StringTokenizer(utfLanguages, ",");
                utfTestLng = st.nextToken();
            }

            // Selects every project with a C_ID above 0 and returns only the name column for the
            // chosen language.
            String[] selNames = {"T_PRO_DAT.C_ID"};
            String[] selValues = {">0"};
            String[] retNames = {"T_PRO_DAT.PROJ_NAME_"+utfTestLng};
            EciResultSet rs = conn.readEntity("EDB-PROJECT",
                                              selNames, selValues, retNames);
            for (Iterator<StringList> it1 = rs.iterator(); it1.hasNext(); ) {
                StringList values  = it1.next();
                System.out.println("Encoded values: " + values);
                // The raw row and its decoded form are printed one after the other for comparison.
                System.out.println("Decoded values: " + 
                                               conn.decodeValues(new StringArray(retNames), values));
            }
            // Unicode escapes keep the source ASCII while the text holds non-ASCII letters.
            String rawData = "This is \u00e4n \u00fcnc\u00f6ded text.";
            System.out.println("Raw text     : "+rawData);
            String base64Data = EciEncode.encodeBase64(rawData);
            System.out.println("Base64 text  : "+base64Data);
            String decodedData = EciEncode.decodeBase64(base64Data);
            System.out.println("Decoded text : "+decodedData);
            // Only a mismatch is reported; a match prints nothing extra.
            if (!rawData.equals(decodedData))
                    System.out.println("Raw text != decoded text");

            // A second, short sample goes through the same Base64 round trip.
            rawData = "\u00e4n";
            System.out.println("Raw query    : "+rawData);
            base64Data = EciEncode.encodeBase64(rawData);
            System.out.println("Base64 query  : "+base64Data);
            decodedData = EciEncode.decodeBase64(base64Data);
            System.out.println("Decoded query : "+decodedData);

        } catch (Throwable t) {
            t.printStackTrace();
        } finally {
            try {
                if (conn != null)
                    conn.close();
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }

        System.out.print("\nThis is the END");
        // Exits explicitly, whatever threads the connection may have left running.
        System.exit(0);
    } // main(String[])
} // public final class TestConnection
