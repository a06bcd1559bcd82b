// Stand-in for the browser Java plug-in's netscape.javascript.JSObject (LiveConnect), which no JDK
// here serves: the page's JavaScript window, whose function calls are printed on standard output.
package netscape.javascript;

import java.applet.Applet;

public class JSObject
{
	// the window of the page that holds the applet
	public static JSObject getWindow(Applet applet) { return new JSObject(); }

	// prints the call as one line, e.g. setMoveString(H8)
	public Object call(String function, Object[] args)
	{
		StringBuffer line = new StringBuffer(function).append("(");
		for (int i=0; args!=null && i<args.length; i++)
			line.append(i>0 ? "," : "").append(args[i]);
		System.out.println(line.append(")"));
		return null;
	}
}
