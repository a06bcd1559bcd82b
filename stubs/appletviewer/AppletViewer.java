// Stand-in for the JDK's appletviewer (gone since JDK 11), the host of the applet: it reads the first
// <applet> tag of a page with its <param> tags, puts the applet in a Frame and is its AppletStub and
// AppletContext.  Started as:  AppletViewer [-info] PAGE   (PAGE a path or a URL)
package appletviewer;

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.Event;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Toolkit;
import java.io.File;
import java.io.InputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AppletViewer extends Frame implements AppletStub, AppletContext, Runnable
{
	private static final Pattern APPLET = Pattern.compile("<applet\\b([^>]*)>(.*?)</applet>", Pattern.CASE_INSENSITIVE|Pattern.DOTALL);
	private static final Pattern PARAM = Pattern.compile("<param\\b([^>]*)>", Pattern.CASE_INSENSITIVE);
	private static final Pattern ATTRIBUTE = Pattern.compile("([\\w-]+)\\s*=\\s*(\"[^\"]*\"|'[^']*'|[^\\s>]+)");

	private Applet applet;
	private URL documentBase, codeBase;
	private Hashtable params = new Hashtable();	// names in lower case: browsers ignored their case
	private int width, height;
	private boolean info, active = false, closed = false;

	public AppletViewer(URL page, boolean info) throws Exception
	{
		super(page.toString());
		this.info = info;
		documentBase = page;
		InputStream in = page.openStream();
		String text = new String(in.readAllBytes(), "ISO-8859-1");
		in.close();
		// Only the first applet tag of the page is used here, unlike the JDK appletviewer, which
		// opened one window for each applet on the page.
		Matcher tag = APPLET.matcher(text);
		if (!tag.find())
			throw new IOException("no <applet> tag in "+page);
		Hashtable atts = attributes(tag.group(1));
		String base = (String)atts.get("codebase");
		codeBase = new URL(page, (base==null) ? "." : base);
		width  = Integer.parseInt((String)atts.get("width"));
		height = Integer.parseInt((String)atts.get("height"));
		Matcher param = PARAM.matcher(tag.group(2));
		while (param.find())
		{
			Hashtable p = attributes(param.group(1));
			params.put(((String)p.get("name")).toLowerCase(), p.get("value"));
		}
		String code = ((String)atts.get("code")).replaceAll("\\.class$", "");
		applet = (Applet)Class.forName(code).getDeclaredConstructor().newInstance();
		applet.setStub(this);
		add("Center", applet);
	}

	private static Hashtable attributes(String tag)
	{
		Hashtable atts = new Hashtable();
		Matcher m = ATTRIBUTE.matcher(tag);
		while (m.find())
			atts.put(m.group(1).toLowerCase(), m.group(2).replaceAll("^[\"']|[\"']$", ""));
		return atts;
	}

	// the applet's thread: it stays alive while the applet runs, as appletviewer's did
	public void run()
	{
		addNotify();
		Insets in = insets();
		resize(in.left+in.right+width, in.top+in.bottom+height);
		show();
		applet.init();
		active = true;
		applet.start();
		validate();
		if (info)
		{
			System.out.println(applet.getAppletInfo());
			String rows[][] = applet.getParameterInfo();
			for (int i=0; rows!=null && i<rows.length; i++)
				System.out.println(rows[i][0]+"\t"+rows[i][1]+"\t"+rows[i][2]);
		}
		synchronized (this)
		{
			while (!closed)
				try { wait(); } catch (InterruptedException e) { ; }
		}
		active = false;
		applet.stop();
		applet.destroy();
		dispose();
	}

	public boolean handleEvent(Event e)
	{
		if (e.id != Event.WINDOW_DESTROY)
			return super.handleEvent(e);
		synchronized (this) { closed = true; notifyAll(); }
		return true;
	}

	public static void main(String args[]) throws Exception
	{
		String page = args[args.length-1];
		URL url;
		try { url = new URL(page); }
		catch (MalformedURLException e) { url = new File(page).toURI().toURL(); }
		new AppletViewer(url, args[0].equals("-info")).run();
		System.exit(0);
	}

	// AppletStub
	public boolean isActive() { return active; }
	public URL getDocumentBase() { return documentBase; }
	public URL getCodeBase() { return codeBase; }
	public String getParameter(String name) { return (String)params.get(name.toLowerCase()); }
	public AppletContext getAppletContext() { return this; }
	/**
	 * The requested size is ignored and the frame keeps its first size, unlike the JDK
	 * appletviewer, which resized its window.
	 */
	public void appletResize(int width, int height) { }

	// AppletContext
	public Image getImage(URL url) { return Toolkit.getDefaultToolkit().getImage(url); }
	/**
	 * Status text goes to standard output here, not to a status line under the applet as in the
	 * JDK appletviewer.
	 */
	public void showStatus(String status) { System.out.println(status); }
	/**
	 * This gives null for any URL, unlike the JDK appletviewer, which loaded the sound clip.
	 */
	public AudioClip getAudioClip(URL url) { return null; }
	public Applet getApplet(String name) { return null; }
	/**
	 * These return null, where the JDK appletviewer looked up the other applets of the page and
	 * kept the stored streams.
	 */
	public Enumeration getApplets() { return null; }
	public void showDocument(URL url) { }
	public void showDocument(URL url, String target) { }
	public void setStream(String key, InputStream stream) { }
	public InputStream getStream(String key) { return null; }
	public Iterator getStreamKeys() { return null; }
}
