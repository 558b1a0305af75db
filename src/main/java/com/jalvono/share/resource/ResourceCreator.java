/*
 * Swing tool that turns a dotted resource key plus English and German text into a line for an enum
 * source file, a line for each of two properties files and a code snippet built from a template.
 * The constructor builds the frame, whose buttons call createDefinitions to append to the three
 * output areas and the copy and cut actions to read those areas back. The areas keep growing
 * across generations until a cut clears them. getTranslation is a separate static helper that
 * fetches a page from a remote translation endpoint over HTTP and prints it through msg.
 */
package com.jalvono.share.resource;

import com.jalvono.share.trace.Logger;
import com.jalvono.share.trace.Trace;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridLayout;
import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.zip.GZIPInputStream;
import java.util.zip.Inflater;
import java.util.zip.InflaterInputStream;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.WindowConstants;
import javax.swing.text.JTextComponent;

/**
 * Util class for creating resources
 */
@SuppressWarnings("deprecation")
public class ResourceCreator
{
	private static Logger log = Trace.getLogger(ResourceManager.class);

	JFrame                   theFrame;
	JTextField               theKeyField         = new JTextField();
	JTextField               theEngField         = new JTextField();
	JTextField               theGerField         = new JTextField();

	JTextArea                theEnumArea         = new JTextArea();
	JTextArea                theEngArea          = new JTextArea();
	JTextArea                theGerArea          = new JTextArea();
	/**
	 * Template for the generated snippet; each '%1' is replaced by the enum constant, so the
	 * default template yields just the constant itself.
	 */
	JTextField               theCodeTemplate     = new JTextField("%1");

	JTextField               theGenCodeField     = new JTextField();
	JButton                  theCreateButton     = new JButton(
			                                             "Generate Definitions");
	JButton                  theCopyResultsButton = new JButton("Copy Results");
	JButton                  theCutResultsButton = new JButton("Cut Results");
	JButton                  theCopyCodeButton   = new JButton(
			                                             "Copy Code Snippet");

	/**
	 * Every input and output text component, gathered so the constructor can enable drag on all of
	 * them in one loop; nothing else in this class reads the list.
	 */
	ArrayList<JTextComponent> theTextComponents   = new ArrayList<JTextComponent>();

	public ResourceCreator()
	{
		JTextComponent comp;
		theTextComponents.add(theKeyField);
		theTextComponents.add(theEngField);
		theTextComponents.add(theGerField);
		theTextComponents.add(theEnumArea);
		theTextComponents.add(theEngArea);
		theTextComponents.add(theGerArea);
		theTextComponents.add(theCodeTemplate);
		theTextComponents.add(theGenCodeField);

		Iterator<JTextComponent> it = theTextComponents.iterator();

		while (it.hasNext())
		{
			comp = it.next();
			comp.setDragEnabled(true);
		}

		theFrame = new JFrame();
		// Closing the window exits the whole process, not just this frame.
		theFrame.setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
		theFrame.setSize(1024, 768);
		// The panel tree is added before setVisible so the frame is first shown with its content
		// in place.
		theFrame.getContentPane().add(getMainPanel());
		theFrame.setVisible(true);
	}

	/**
	 * Create the main panel where everything at the mainFrame goes
	 * 
	 * @return the main panel
	 */
	private JPanel getMainPanel()
	{
		JPanel panel = new JPanel(new BorderLayout());

		panel.add(getInputPanel(), BorderLayout.NORTH);
		panel.add(getOutputPanel(), BorderLayout.CENTER);
		panel.add(getEnumHelperPanel(), BorderLayout.SOUTH);

		return panel;
	}

	/**
	 * create the input panel
	 * 
	 * @return a panel
	 */
	private JPanel getInputPanel()
	{
		// Two rows of three cells: the first row holds the two button groups and an empty label as
		// filler, and the second holds the key, English and German inputs, in that add order.
		JPanel panel = new JPanel(new GridLayout(2, 3, 1, 5));

		JPanel buttonPanel1 = new JPanel(new GridLayout(1, 2, 5, 5));
		JPanel buttonPanel2 = new JPanel(new GridLayout(1, 2, 5, 5));

		theCreateButton.addActionListener(new ActionListener()
		{
			public void
					actionPerformed(ActionEvent e)
			{
				createDefinitions();
			}
		});
		buttonPanel1.add(theCreateButton);

		theCopyResultsButton.addActionListener(new ActionListener()
		{
			public void
					actionPerformed(ActionEvent e)
			{
				copyResultsToClipBoard();
			}
		});
		buttonPanel1.add(theCopyResultsButton);

		theCutResultsButton.addActionListener(new ActionListener()
		{
			public void
					actionPerformed(ActionEvent e)
			{
				// Cut copies first and then empties the three result areas, so the clipboard keeps
				// the text from before the clear.
				copyResultsToClipBoard();
				clearResults();
			}
		});
		buttonPanel2.add(theCutResultsButton);

		theCopyCodeButton.addActionListener(new ActionListener()
		{
			public void
					actionPerformed(ActionEvent e)
			{
				// Copies only the latest snippet, because createDefinitions overwrites this field
				// rather than appending to it.
				Toolkit.getDefaultToolkit().getSystemClipboard().setContents(
						new StringSelection(theGenCodeField.getText()), null);
			}
		});
		buttonPanel2.add(theCopyCodeButton);

		panel.add(buttonPanel1);
		panel.add(buttonPanel2);
		panel.add(new JLabel(""));

		panel.add(new TitledField(theKeyField,
				"Key (\"Category.SubCategory.Key\")", true));
		panel.add(new TitledField(theEngField, "English", true));
		panel.add(new TitledField(theGerField, "German", true));

		return panel;
	}

	/**
	 * creat the output panel
	 * 
	 * @return a panel
	 */
	private JPanel getOutputPanel()
	{
		JPanel panel = new JPanel(new GridLayout(1, 3, 5, 5));

		panel.add(new TitledField(theEnumArea, "<MsgEnum>.java", false));
		panel
				.add(new TitledField(theEngArea,
						"<MsgResources>.properties", false));
		panel.add(new TitledField(theGerArea,
				"<MsgResources_de>.properties", false));
		return panel;
	}

	/**
	 * create the enum helper panel
	 * 
	 * @return a panel
	 */
	private JPanel getEnumHelperPanel()
	{
		JPanel panel = new JPanel(new GridLayout(1, 3, 5, 5));

		panel.add(new TitledField(theCodeTemplate,
				"Code Template (use '%1' for enum constant)", true));
		panel.add(new TitledField(theGenCodeField, "Generated Code Snippet",
				false));

		return panel;
	}

	private void
			createDefinitions()
	{
		// The enum constant is made by upper-casing and then swapping dots for underscores, e.g.
		// key "Menu.File.Open" gives MENU_FILE_OPEN; the raw key is kept as the string argument
		// and as the properties key.
		String enumKey = theKeyField.getText().toUpperCase();
		enumKey = enumKey.replace('.', '_');

		// Appends a line such as MENU_FILE_OPEN<tab>("Menu.File.Open"), so repeated clicks build a
		// list of constants; an empty key still appends a line.
		theEnumArea.append(enumKey + "\t(\"" + theKeyField.getText() + "\"),"
				+ "\n");
		String codeSnippet = theCodeTemplate.getText();
		// Every '%1' is replaced, e.g. the template "getMsg(%1)" becomes "getMsg(MENU_FILE_OPEN)".
		codeSnippet = codeSnippet.replace("%1", enumKey);
		theGenCodeField.setText(codeSnippet);

		// Each properties area gets one "key = text" line per click; with the example key and
		// English text Open this is "Menu.File.Open = Open".
		theEngArea.append(theKeyField.getText() + " = " + theEngField.getText()
				+ "\n");
		theGerArea.append(theKeyField.getText() + " = " + theGerField.getText()
				+ "\n");
	}

	private void
			copyResultsToClipBoard()
	{
		// Joins the three areas under the headers MsgEnum, MsgResources and MsgResources_de,
		// separated by blank lines, into one clipboard string; a null owner means no callback when
		// the clipboard contents are replaced.
		Toolkit
				.getDefaultToolkit()
				.getSystemClipboard()
				.setContents(
						new StringSelection("MsgEnum:\n"
								+ theEnumArea.getText() + "\n\n"
								+ "MsgResources:\n" + theEngArea.getText()
								+ "\n\n" + "MsgResources_de:\n"
								+ theGerArea.getText()), null);
	}

	private void
			clearResults()
	{
		theEnumArea.setText("");
		theEngArea.setText("");
		theGerArea.setText("");
	}

	public static
			String
			getTranslation(String languagePair, String text)
					throws IOException
	{
		boolean doGet = true;

		String urlstring = "http://translate.google.com/translate_t";

		// Builds a form-encoded query of text, hl, langpair and ie, encoding each name and value
		// as UTF-8 so spaces or ampersands in the text cannot split parameters.
		String parameters = URLEncoder.encode("text", "UTF-8") + "="
				+ URLEncoder.encode(text, "UTF-8") + "&"
				+ URLEncoder.encode("hl", "UTF-8") + "="
				+ URLEncoder.encode("en", "UTF-8") + "&"
				+ URLEncoder.encode("langpair", "UTF-8") + "="
				+ URLEncoder.encode(languagePair, "UTF-8") + "&"
				+ URLEncoder.encode("ie", "UTF-8") + "="
				+ URLEncoder.encode("UTF-8", "UTF-8");

		if (doGet)
		{
			urlstring += "?" + parameters;
		}

		StringBuffer pageContent = new StringBuffer();

		final URL url = new URL(urlstring);
		HttpURLConnection hpcon = null;

		try
		{
			hpcon = (HttpURLConnection) url.openConnection();

			if (doGet)
			{
				hpcon.setRequestMethod("GET");
			}
			else
			{
				hpcon.setRequestMethod("POST");
				hpcon.setRequestProperty("Content-Length", ""
						+ Integer.toString(parameters.getBytes().length));
				hpcon.setRequestProperty("Content-Type",
						"application/x-www-form-urlencoded");
			}
			hpcon.setRequestProperty("Content-Language", "en-US");
			// Offering gzip and deflate lets the server compress the body, which is why the stream
			// is wrapped below according to Content-Encoding.
			hpcon.setRequestProperty("Accept-Encoding", "gzip, deflate");

			hpcon.setUseCaches(false);
			hpcon.setDoInput(true);
			hpcon.setDoOutput(true);

			hpcon.connect();

			if (!doGet)
			{
				// Send request
				DataOutputStream printout = new DataOutputStream(hpcon
						.getOutputStream());

				printout.writeBytes(parameters);
				printout.flush();
				printout.close();
			}

			final String encoding = hpcon.getContentEncoding(); // e.g.
																// "gzip"
			hpcon.getContentType();

			final BufferedReader in;

			InputStream resultingInputStream = null;

			// append "gunzip" to the input stream if the HTTP Content-Encoding
			// header
			// specifies a gzip content

			if (encoding != null && encoding.equalsIgnoreCase("gzip"))
			{
				// A gzip body carries its own header, which GZIPInputStream reads and checks.
				resultingInputStream = new GZIPInputStream(hpcon
						.getInputStream());
			}
			else if (encoding != null && encoding.equalsIgnoreCase("deflate"))
			{
				// Inflater(true) is nowrap mode: it expects raw deflate data with no zlib header
				// or checksum.
				resultingInputStream = new InflaterInputStream(hpcon
						.getInputStream(), new Inflater(true));
			}
			else
			{
				// A missing or unrecognised encoding is read as it arrives.
				resultingInputStream = hpcon.getInputStream();
			}

			in = new BufferedReader(new InputStreamReader(resultingInputStream));

			String input;

			// Reads line by line in the platform default charset, since InputStreamReader is given
			// none, and puts back the newline that readLine strips.
			while ((input = in.readLine()) != null)
			{
				pageContent.append(input + "\n");
			}
		} catch (final Exception e)
		{
			// Failures are printed and then rethrown as an IOException carrying only the message,
			// so the original exception type and stack trace are not kept.
			msg(e.getMessage());
			throw new IOException(e.getMessage());
		} finally
		{
			// Runs on success and failure alike; hpcon is still null only if openConnection itself
			// threw.
			if (hpcon != null)
			{
				hpcon.disconnect();
			}
		}
		msg(pageContent.toString());
		return "";
	}

	/**
	 * Wraps one component in a titled border so each field is labelled, and paints input fields
	 * yellow to set them apart from the output areas; as an inner class it needs an enclosing
	 * ResourceCreator instance.
	 */
	class TitledField extends JPanel
	{
		TitledField(JComponent comp, String title, boolean isInput)
		{
			this.setLayout(new BorderLayout());

			if (isInput)
				comp.setBackground(Color.yellow);

			this.add(comp, BorderLayout.CENTER);
			this.setBorder(BorderFactory.createTitledBorder(title));
		}
	}

	public static void msg(String msg)
	{
		System.out.println(msg);
	}

	public static void main(String[] args)
	{
		// Constructing the instance builds and shows the window; no reference to it is kept.
		new ResourceCreator();
	}

	public String getRCSId() { return getClassRCSId(); }

	public static String getClassRCSId()
	{
		return "$Id: ResourceCreator.java,v 1.3 2007/04/02 15:26:39 devuser Exp $";
	}
}
