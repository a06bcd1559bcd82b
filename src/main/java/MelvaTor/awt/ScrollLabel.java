package MelvaTor.awt;

import java.awt.Canvas;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;

//
// A scrolling label, displays a message that scrolls when it doesn't
// fit; scrolling slows down while the mouse is over the label.
//
public class ScrollLabel extends Canvas implements Runnable {

    public final static int NORMALSCROLLUNIT  = 8;
    public final static int SLOWSCROLLUNIT  = 1;
    public final static int NORMALSLEEPTIME = 160;

    /**
     * This is NORMALSCROLLUNIT divided by the current base; scrollUnit and sleepTime are the
     * normal values divided by it.
     */
    protected float  smoothFactor;
    protected int scrollUnit;
    protected int sleepTime;
    protected boolean doEmboss = true;

    private int bannerHeight = 18;
    private boolean scrollOnlyWhenNeeded = true;
    private double tail2head = 0.5; // Scroll interval should be 
                                    // at least a 1/2 of the width of the widget
    private volatile Thread scrollThread = null;

    int     maxWidth;
    int     maxHeight;
    public  String   message;
    int     messageX  = 0;
    int     messageY  = 0;
    int     messageW  = 0;
    int     messageX2 = 0;
    int     inBetweenW = 0;
    boolean doScroll  = true;
    public  Dimension lastS;
    public  Font   messageF;
    Image      textImage  = null;
    Graphics   textGC     = null;
    boolean    loaded     = false;

    public ScrollLabel() {
	this("");
    } // ScrollLabel

    public ScrollLabel(String msg) {

	setScrollUnit(NORMALSCROLLUNIT);

	// The label is 300 by 18 until it is laid out.
	resize(150*2, bannerHeight);
	lastS       = new Dimension(1, 1);
	message     = msg;

	// The thread is started here, so addNotify will not start a second one.
	scrollThread = new Thread(this);
	scrollThread.start();

	loaded = true;
    } // ScrollLabel

    synchronized public void setText(String theMessage) {
	// Null becomes the empty string, and the layout is rebuilt only when the text changes.
	if ( ! message.equals(theMessage) ) {
	    message = theMessage == null ? "" : theMessage;
	    createBannerParams();
	}
    } // setText($)

    public void run() {
	Thread thisThread = Thread.currentThread();
	thisThread.setPriority(Thread.MIN_PRIORITY);

	// wait for this label to be shown
	while (scrollThread == thisThread && ! isShowing()) {
	    try {
		Thread.sleep(NORMALSLEEPTIME);
	    } catch (InterruptedException e) {
	    }
	}
	if (isShowing()) {
	    createBannerParams();
	    repaint();
	}

	// The loop ends once scrollThread points elsewhere; removeNotify sets it to null.
	while (scrollThread == thisThread) {
	    try {
		if (doScroll) {
		    nextPos();
		    Thread.sleep(sleepTime);
		} else {
		    // When not scrolling, the thread checks back only every 320 ms.
		    Thread.sleep(NORMALSLEEPTIME*2);
		}
	    } catch (InterruptedException e) {
	    }
	}
	// release the resources of the image context
	if (textGC != null) {
	    // The thread frees the offscreen buffer on its way out, so a label that is shown again
	    // builds a new one in paint.
	    textGC.dispose();
	    textGC = null;
	}
	textImage = null;
    } // run

    synchronized public void suspend () {
	if (scrollThread != null) {
	    scrollThread.suspend();
	}
    }

    public void resume () {
	if (scrollThread != null) {
	    scrollThread.resume();
	}
	// This restores the speed last set through setScrollUnit, undoing the slower mouse-over speed.
	setScrollUnit((int)(NORMALSCROLLUNIT/smoothFactor));
    }

    // A label that is shown again gets a new scroll thread
    public void addNotify() {
	super.addNotify();
	if (scrollThread == null) {
	    scrollThread = new Thread(this);
	    scrollThread.start();
	}
    } // addNotify

    // A label that is removed ends its scroll thread, also when suspended
    public void removeNotify() {
	Thread thread = scrollThread;
	// scrollThread is cleared before resuming, so a suspended thread wakes, sees the change and
	// exits.
	scrollThread = null;
	if (thread != null)
	    thread.resume();
	super.removeNotify();
    } // removeNotify

    //
    // Create a raised 3D rectangle for the bounding box of this label
    //
    public void create3D(Graphics g) {
	g.setColor(getBackground());
	g.drawLine(0,0,0,maxHeight);
	g.drawLine(0,0,maxWidth,0);
	g.drawLine(maxWidth-1,maxHeight-1,maxWidth-1,0);
	g.drawLine(maxWidth-1,maxHeight-1,0,maxHeight-1);
    } // create3D

    public void paint(Graphics g) {
	// Nothing is drawn before the label has a size. The text is drawn offscreen twice, at messageX
	// and messageX2, so the tail and the head of a scrolling message show together. The result is
	// then copied in one step.
	if (loaded && maxWidth > 0 && maxHeight > 0) {
	    // The buffer is rebuilt whenever the label's size changes.
	    if ( textImage == null || textGC == null ||
		textImage.getWidth(this) != maxWidth ||
		textImage.getHeight(this) != maxHeight
	    ) {
		// required to create a new context
		textImage = createImage(maxWidth, maxHeight);
		if (textGC != null)
		    textGC.dispose();
		textGC = textImage.getGraphics();
	    }
	    if (textGC != null) {
		textGC.setColor(getBackground());
		textGC.fillRect(0,0,maxWidth,maxHeight);
		textGC.setFont(messageF);
		if (doEmboss) {
		    // The emboss copy is drawn one pixel down and right in a lighter background colour,
		    // underneath the text.
		    textGC.setColor(getBackground().brighter());
		    textGC.drawString(message,messageX+1,messageY+1);
		    textGC.drawString(message,messageX2+1,messageY+1);
		}
		textGC.setColor(getForeground());
		textGC.drawString(message,messageX,messageY);
		textGC.drawString(message,messageX2,messageY);
		g.drawImage(textImage, 0, 0, this);
		create3D(g);
	    }
	}
    } // paint

    synchronized public void update(Graphics g) {
	// This skips the default background clear, since paint covers the whole area.
	paint(g);
    } // update

    synchronized public void nextPos() {

	// Once the lead copy's end has scrolled past the width minus the gap, the trailing copy
	// becomes the lead. The other copy is always placed one text width plus the gap away, behind
	// or ahead.
	messageX -= scrollUnit;
	if (messageX + messageW < 0 ||
	    messageX + messageW < lastS.width-inBetweenW) {
	    messageX = messageX2 - scrollUnit;
	}
	if (messageX > inBetweenW) {
	    messageX2 = messageX - messageW - inBetweenW;
	} else {
	    messageX2 = messageX + messageW + inBetweenW;
	}
	repaint();
    } // nextPos

    synchronized public void createBannerParams() {
	int defaultFontSize = 10;
	int fontSize;
	int textHeight;
	Font ourFont;
	FontMetrics fontMetric;

	if (getFont() == null)
	    return; // not in a container yet: run() does this when shown
	maxWidth  = size().width;
	maxHeight = size().height;
	int newX = size().width;
	int newY = size().height;

	lastS.width  = newX;
	lastS.height = newY;

	ourFont = new Font(getFont().getName(), Font.PLAIN, defaultFontSize);
	setFont(ourFont);
	// scale the font so that the text fits the height, leaving a 2 pixel margin
	fontSize = defaultFontSize * (newY - 2) /
	    getFontMetrics(ourFont).getHeight();
	// Example: a 10-point font 13 pixels high in an 18-pixel label gives 10 * 16 / 13 = 12 points.
	messageF = new Font(getFont().getName(), Font.PLAIN, fontSize);
	fontMetric = getFontMetrics(messageF);
	textHeight = fontMetric.getHeight();
	messageW = fontMetric.stringWidth(message);

	inBetweenW = (int)(newX * tail2head);
	if (messageW + 2 * inBetweenW < newX)
	    inBetweenW = (newX - messageW) / 2;

	// Half the spare height plus the ascent puts the baseline so that the text is vertically
	// centred.
	messageY = (newY-textHeight)>>1;
	messageY += fontMetric.getAscent();

	// Text that fits is centred and kept still unless scrolling is forced. Otherwise it starts one
	// gap in from the left.
	if (messageW <= newX && scrollOnlyWhenNeeded) {
	    doScroll = false;
	    messageX = (newX - messageW) / 2;
	    if (isShowing())
		repaint();
	}else {
	    doScroll = true;
	    messageX = inBetweenW;
	}
	messageX2 = messageX;
    } // createBannerParams

    public boolean mouseEnter(Event evt, int x, int y) {
	if ( ! super.mouseEnter(evt, x, y) ) {
	    // The mouse-over speed is one pixel per 160 ms. smoothFactor is left unchanged, so
	    // mouseExit can restore the earlier speed.
	    scrollUnit = SLOWSCROLLUNIT;
	    sleepTime = NORMALSLEEPTIME;
	}
	return true;
    } // mouseEnter

    public boolean mouseExit(Event evt, int x, int y) {
	if ( ! super.mouseExit(evt, x, y) ) {
	    setScrollUnit((int)(NORMALSCROLLUNIT/smoothFactor));
	}
	return true;
    } // mouseExit

    public void setScrollUnit(int base) {
	// either normal or slow at the moment
	smoothFactor = ((float)NORMALSCROLLUNIT)/base;
	scrollUnit = (int)(NORMALSCROLLUNIT/smoothFactor);
	sleepTime = (int)(NORMALSLEEPTIME/smoothFactor);
    } // setScrollUnit

    // By default embossing is enabled
    public void setEmboss() {
	setEmboss(true);
    } // setEmboss

    synchronized public void setEmboss(boolean v) {
	if (doEmboss != v) {
	    doEmboss = v;
	    createBannerParams();
	}
    } // setEmboss(boolean)

    // By default scrolling is done only when necessary
    public void setScrollAlways() {
	setScrollAlways(true);
    } // setScrollAlways()

    synchronized public void setScrollAlways(boolean v) {
	// scrollOnlyWhenNeeded holds the inverse of v, so equal values mean the setting is about to
	// change.
	if (scrollOnlyWhenNeeded == v) {
	    scrollOnlyWhenNeeded = !v;
	    createBannerParams();
	}
    } // setScrollAlways(boolean)

} // ScrollLabel
