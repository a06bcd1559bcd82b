/*
 * Checks the ScrollLabel comment line alone, in a 300 by 60 Frame that is disposed after each
 * test. One test shows that text set before the label joins the Frame is still laid out when the
 * Frame is shown. The other shows that suspending the label during a scroll step leaves its lock
 * free, so setText from another thread does not hang.
 */
package MelvaTor.awt;

import static MelvaTor.Games.common.SuperStarPlayerTest.waitFor;
import static org.junit.Assert.*;

import java.awt.Frame;
import org.junit.After;
import org.junit.Test;

// the comment line, in a Frame of its own
public class ScrollLabelTest
{
	static final String LONG = "Black keeps to the lower star point, far from White's centre, and hopes to build a chain along the edge.";
	private final Frame frame = new Frame();

	@After public void close() { frame.dispose(); }

	private void show(ScrollLabel label)
	{
		frame.add(label);
		frame.resize(300, 60);
		frame.show();
	}

	@Test public void textSetBeforeTheLabelIsAddedIsLaidOutWhenShown() throws Exception
	{
		final ScrollLabel label = new ScrollLabel();
		label.setText(LONG);
		label.setEmboss(false);
		show(label);
		waitFor("the text laid out", () -> label.messageW > 0);
	}

	@Test public void suspendWaitsForTheScrollStepSoThatTheLabelStaysFree() throws Exception
	{
		final boolean[] inStep = { false };
		final ScrollLabel label = new ScrollLabel(LONG) {
			// The overriding step is synchronized and made slow, so that suspend() lands while a
			// step holds the lock.
			synchronized public void nextPos() {	// a slow step
				inStep[0] = true;
				try { Thread.sleep(200); } catch (InterruptedException e) { }
				super.nextPos();
				inStep[0] = false;
			}
		};
		show(label);
		waitFor("a scroll step", () -> inStep[0]);
		label.suspend();	// as the applet stops
		Thread setter = new Thread(() -> label.setText("White opens."));
		setter.start();
		// setText gets 1 s, and resume() runs before the assert, so the scroll thread is never
		// left suspended.
		setter.join(1000);
		label.resume();
		assertFalse("setText waits for the suspended thread", setter.isAlive());
	}
}
