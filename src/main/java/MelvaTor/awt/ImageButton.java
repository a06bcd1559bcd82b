/*
 * AWT canvas button that shows an image and sizes itself to it, falling back to a 50x16 "[No
 * image]" box. Mouse enter and mouse down draw optional overlay images straight onto the
 * component. A full repaint removes them again. A release inside the button posts an ACTION_EVENT
 * carrying the button image. The handlers return false so the event keeps travelling up the
 * container chain.
 */
package MelvaTor.awt;

import java.awt.Canvas;
import java.awt.Event;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;

//
// An Image Button sports an image, gives a visual mark on
// mouseEnter and mouseDown
//
public class ImageButton extends Canvas {

    /**
     * -1 is what Image.getWidth and getHeight return while the size is still unknown.
     */
    public final static int NOTAVAILYET = -1;
    private Image buttonImage = null;
    protected Image mouseEnterImage = null;
    protected Image mouseDownImage = null;
    private MediaTracker mTracker;

    public ImageButton (Image i) {
	this(i, false);
    } // ImageButton

    /**
     * With doesntLoadImage true the constructor does not wait, so an image not yet loaded gives
     * the placeholder size.
     */
    public ImageButton (Image i,boolean doesntLoadImage) {
	int w = NOTAVAILYET;
	int h = NOTAVAILYET;
	buttonImage = i;

	//
	// Use the Media Tracker to wait for the image to be
	// loaded before asking for its width and height.
	//
	if (buttonImage != null  && ! doesntLoadImage) {
	    mTracker = new MediaTracker(this);
	    mTracker.addImage(buttonImage, 0);
	    try {
		// Passing true starts loading, and waitForID then blocks the constructor until the image
		// completes or fails.
		if (mTracker.statusID(0,true) != MediaTracker.COMPLETE) {
		    mTracker.waitForID(0);
		    if (mTracker.isErrorID(0)) {
			buttonImage = null;
		    }
		}
	    } catch (Exception e) {
		System.out.println(e);
		buttonImage = null;
	    }
	}

	if (buttonImage != null) {
	    w = buttonImage.getWidth(this);
	    h = buttonImage.getHeight(this);
	}

	// If either side is unknown the image is dropped, so paint draws the placeholder text.
	if (w == NOTAVAILYET  || h == NOTAVAILYET) {
	    resize(50, 16);
	    buttonImage = null;
	} else {
	    resize(w, h);
	}
    } // ImageButton

    synchronized public void setImage(Image buttonImage) {
	// A null image or the current one is ignored; the button resizes only when both dimensions are
	// known.
	if (buttonImage != null && buttonImage != this.buttonImage) {
	    this.buttonImage = buttonImage;
	    int w = this.buttonImage.getWidth(this);
	    int h = this.buttonImage.getHeight(this);

	    if (w != NOTAVAILYET && h != NOTAVAILYET) {
		resize(w, h);
	    }
	    repaint();
	}
    }

    synchronized public void setMouseEnterImage(Image i) {
	mouseEnterImage = i;
    }

    synchronized public void setMouseDownImage(Image i) {
	mouseDownImage = i;
    }

    synchronized public void paint(Graphics g) {
	if (buttonImage != null) {
	    // Centres the image: a 40-pixel-high button with a 30-pixel image gives y = 5.
	    int y = (size().height - buttonImage.getHeight(this)) / 2;
	    int x = (size().width  - buttonImage.getWidth(this)) / 2;

	    g.drawImage(buttonImage, x, y, this);
	} else {
	    g.drawString("[No image]", 0, 10); 
	}
    } // paint

    public void paintMeNow() {
	// Draws at once with a fresh Graphics instead of queueing a repaint, so overlays vanish
	// immediately.
	paint(getGraphics());
    } // paintMeNow

    //
    // Draw the given image centered over the button
    //
    protected void overlayImage(Image i) {
	if (i != null) {
	    Graphics g = getGraphics();
	    int w = i.getWidth(this);
	    int h = i.getHeight(this);

	    // An unknown size falls back to the component size, which places the overlay at 0,0.
	    if (w == NOTAVAILYET) w = size().width ;
	    if (h == NOTAVAILYET) h = size().height;

	    int y = (size().height - h) / 2;
	    int x = (size().width  - w) / 2;

	    g.drawImage(i, x, y, this);
	}
    } // overlayImage

    public boolean mouseDown(Event evt, int x, int y) {
	if (super.mouseDown(evt, x, y))
	    return true;

	overlayImage(mouseDownImage);
	return false;
    } // mouseDown

    public boolean mouseDrag(Event evt, int x, int y) {
	if (super.mouseDrag(evt, x, y))
	    return true;

	// Leaving the button while dragging removes the overlay; coming back draws it again.
	if (inside(x, y)) {
	    overlayImage(mouseDownImage);
	} else {
	    paintMeNow();
	}
	return false;
    } // mouseDrag

    public boolean mouseUp(Event evt, int x, int y) {
	if (super.mouseUp(evt, x, y))
	    return true;

	/* Repaint to remove the overlay image */
	if (mouseDownImage != null)
	    paintMeNow();

	if (inside(x, y)) {
	    // Only a release inside the button fires the action, and postEvent's result is returned.
	    return postEvent(new Event(this, Event.ACTION_EVENT, buttonImage));
	}
	return false;
    } // mouseUp

    public boolean mouseEnter(Event evt, int x, int y) {
	if (super.mouseEnter(evt, x, y))
	    return true;

	overlayImage(mouseEnterImage);

	return false;
    } // mouseEnter

    public boolean mouseExit(Event evt, int x, int y) {
	if (super.mouseExit(evt, x, y))
	    return true;

	/* Repaint to remove the overlay image */
	if (mouseEnterImage != null)
	    paintMeNow();

	return false;
    } // mouseExit

    /**
     * Reports the component's current size, not the image's.
     */
    public int getWidth () { return size().width; }
    public int getHeight() { return size().height; }
} // ImageButton
