/*
 * Drives a Sequence on its own thread through its state machine, over a record of five moves whose
 * forward and back only sleep for work ms. Each test starts with the sequencer suspended and
 * observed, asks for steps, jumps, replays or a stop, and then polls until the current ply and
 * status match. The observer keeps Integer notifications as they are and turns every other one
 * into a "status N" string, so a test can check both which kind of reset happened and which
 * statuses were passed. Tests clear notes once a known state is reached, so later checks see only
 * what the next request caused.
 */
package MelvaTor.Games.common;

import static MelvaTor.Games.common.SuperStarPlayerTest.waitFor;
import static org.junit.Assert.*;

import java.util.Vector;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

// the sequencer's state machine, on a record of five moves that do nothing but take their time
public class SequenceTest
{
	private final Sequence sequence = new Sequence();
	private final Vector notes = new Vector();	// the Integer notifications, and the status at each other one
	private int work = 0;	// the ms that a move takes, forward or back
	private Thread thread;

	@Before public void startHeld()
	{
		// Tempo 0 lets the sequencer move without a pause, so the waits below end quickly; it is
		// set on the class, not on this sequence.
		Sequence.setSeqPlayTempo(0);
		for (int i=0; i<5; i++)
			sequence.addElement(new GameMove(null) { protected void goForward() { Sequence.sleep(work); } protected void goBack() { Sequence.sleep(work); } });
		sequence.addObserver((o, arg) -> notes.addElement(arg instanceof Integer ? arg : "status "+sequence.getStatus()));
		// Suspending before the thread starts keeps it held at ply 0 instead of playing the
		// record, and each test then drives it by calls.
		sequence.suspend();
		thread = new Thread(sequence);
		thread.start();
	}

	@After public void stop() { sequence.stop(); }

	/**
	 * Both the ply and the status must match, within the 10 s that waitFor allows.
	 */
	private void waitAt(final int ply, final int status) throws InterruptedException
	{
		waitFor("ply "+ply+", status "+status, () -> sequence.getCurrentPly() == ply && sequence.getStatus() == status);
	}

	@Test public void stepsStopAtTheEndsOfTheRecord() throws Exception
	{
		waitAt(0, Sequence.HOLDING);
		notes.removeAllElements();
		// A step back at ply 0 leaves the ply unchanged, so the wait keys on the HOLDING
		// notification it still sends.
		sequence.stepBack();
		waitFor("the step back", () -> notes.contains("status "+Sequence.HOLDING));
		assertEquals(0, sequence.getCurrentPly());
		sequence.gotoLast();
		waitAt(5, Sequence.AT_END);
		notes.removeAllElements();
		// Likewise, a step at ply 5 moves nothing and is seen only through its AT_END
		// notification.
		sequence.step();
		waitFor("the step", () -> notes.contains("status "+Sequence.AT_END));
		assertEquals(5, sequence.getCurrentPly());
		notes.removeAllElements();
		// Going to the first ply from the end passes AT_BEGIN and sends SEQUENCE_REPLAY before
		// settling to HOLDING at 0.
		sequence.gotoFirst();
		waitAt(0, Sequence.HOLDING);
		assertTrue(notes.contains("status "+Sequence.AT_BEGIN));
		assertTrue(notes.contains(Integer.valueOf(Sequence.SEQUENCE_REPLAY)));
	}

	@Test public void playingAtTheEndStartsOver() throws Exception
	{
		sequence.gotoLast();
		waitAt(5, Sequence.AT_END);
		notes.removeAllElements();
		// Resuming at the end replays from the start: SEQUENCE_REPLAY comes first, then RUNNING,
		// and the run ends again at ply 5.
		sequence.resume();
		waitFor("the replay", () -> notes.contains("status "+Sequence.RUNNING));
		waitAt(5, Sequence.AT_END);
		assertEquals(Integer.valueOf(Sequence.SEQUENCE_REPLAY), notes.firstElement());
	}

	@Test public void gotoAtStepsBackOneAtOnceAndIgnoresPliesOffTheRecord() throws Exception
	{
		sequence.gotoAt(3);
		waitAt(3, Sequence.HOLDING);
		notes.removeAllElements();
		// From ply 3 to ply 2 is a single step back, so no SEQUENCE_AT reset is sent.
		sequence.gotoAt(2);
		waitAt(2, Sequence.HOLDING);
		assertFalse("one back is a step back, no reset", notes.contains(Integer.valueOf(Sequence.SEQUENCE_AT)));
		// With five moves, plies -1 and 6 lie off the record; nothing changes, so there is no
		// state to poll for and a fixed sleep is used instead.
		sequence.gotoAt(-1);
		sequence.gotoAt(6);
		Thread.sleep(100);	// at PlaySpeed 0, time enough for a jump
		assertEquals(2, sequence.getCurrentPly());
		sequence.gotoAt(5);
		waitAt(5, Sequence.AT_END);
		// From 5 to 1 is a jump, which sends SEQUENCE_AT and is not a replay.
		sequence.gotoAt(1);
		waitAt(1, Sequence.HOLDING);
		assertTrue(notes.contains(Integer.valueOf(Sequence.SEQUENCE_AT)));
		assertFalse(notes.contains(Integer.valueOf(Sequence.SEQUENCE_REPLAY)));
		sequence.gotoAt(3);
		waitAt(3, Sequence.HOLDING);
		sequence.gotoAt(0);
		waitAt(0, Sequence.HOLDING);
		assertTrue("back to the start is a full reset", notes.contains(Integer.valueOf(Sequence.SEQUENCE_REPLAY)));
	}

	@Test public void stopEndsTheThreadInTheMidstOfASkipAStepBackOrAStep() throws Exception
	{
		// Step once first, so that the step back below has a move to undo.
		sequence.step();
		waitAt(1, Sequence.HOLDING);
		assertStopEndsTheThread("a step back", () -> sequence.stepBack());
		waitAt(0, Sequence.HOLDING);
		assertStopEndsTheThread("a step", () -> sequence.step());
		waitAt(0, Sequence.HOLDING);
		assertStopEndsTheThread("a skip", () -> sequence.gotoLast());
	}

	// stop() while the thread does what is asked: the thread ends, with no exception; a new one holds at the start
	private void assertStopEndsTheThread(String doing, Runnable action) throws Exception
	{
		// An exception that escapes the sequencer's run lands here through the handler, and not
		// only on the console.
		final Vector crashes = new Vector();
		thread.setUncaughtExceptionHandler((t, e) -> crashes.addElement(e));
		// Moves of 200 ms with a stop after 100 ms put stop() in the middle of a move.
		work = 200;
		action.run();
		Thread.sleep(100);
		sequence.stop();
		thread.join(2000);
		assertFalse(doing+": the thread ends", thread.isAlive());
		assertTrue(doing+": "+crashes, crashes.isEmpty());
		// Set things back up as startHeld does, with a new thread, so that the next call starts
		// held at ply 0.
		work = 0;
		sequence.reset();
		sequence.suspend();
		thread = new Thread(sequence);
		thread.start();
	}
}
