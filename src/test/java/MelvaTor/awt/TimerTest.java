/*
 * Checks Timer, which calls its observer once, after its delay, with the object given to start or
 * restart, on a thread it exposes as timer.thread. Alarms collect in a Vector in the order they
 * arrive. The tests check that there is no repeat, that restart puts the alarm off and sends the
 * new object, and that each alarm thread ends.
 */
package MelvaTor.awt;

import static MelvaTor.Games.common.SuperStarPlayerTest.waitFor;
import static org.junit.Assert.*;

import java.util.Arrays;
import java.util.Vector;
import org.junit.After;
import org.junit.Test;

public class TimerTest
{
	private final Vector alarms = new Vector();
	private final Timer timer = new Timer((o, arg) -> alarms.addElement(arg), 300);

	@After public void stop() { timer.stop(); }

	@Test public void alarmsOnceWithItsObjectAfterTheDelay() throws Exception
	{
		long start = System.currentTimeMillis();
		timer.start("J10");
		waitFor("the alarm", () -> !alarms.isEmpty());
		assertTrue(System.currentTimeMillis()-start >= 300);
		// 700 ms after the first alarm is more than two further delays of 300 ms, so a repeat
		// would have arrived by then.
		Thread.sleep(700);	// two delays more: no repeat
		assertEquals(Arrays.asList("J10"), alarms);
		Thread fired = timer.thread;
		timer.stop();	// as the mouse leaves the board
		fired.join(1000);
		assertFalse("the thread ends", fired.isAlive());
	}

	@Test public void restartPutsTheAlarmOffAndSendsTheNewObject() throws Exception
	{
		timer.start("J10");
		long start = System.currentTimeMillis();
		// A restart before the alarm drops J10, and the delay counts from the restart.
		timer.restart("H9");
		waitFor("the alarm", () -> !alarms.isEmpty());
		assertTrue(System.currentTimeMillis()-start >= 300);
		Thread.sleep(400);
		assertEquals(Arrays.asList("H9"), alarms);
		Thread fired = timer.thread;
		// A restart after an alarm starts a new alarm on a new thread, while the old thread ends.
		timer.restart("E5");	// after an alarm, as the mouse moves on
		waitFor("the next alarm", () -> alarms.size() == 2);
		assertEquals(Arrays.asList("H9", "E5"), alarms);
		fired.join(1000);
		assertFalse("the thread of the alarm before ends", fired.isAlive());
	}

	@Test public void restartWhileTheAlarmIsSentAlarmsAgain() throws Exception
	{
		// The observer spins for 200 ms, so that the restart below arrives while J10 is still
		// being sent.
		Timer slow = new Timer((o, arg) -> {
			alarms.addElement(arg);
			long end = System.currentTimeMillis()+200;
			while (System.currentTimeMillis() < end) Thread.yield();	// an observer that takes its time
		}, 400);
		slow.start("J10");
		waitFor("the alarm to be sent", () -> !alarms.isEmpty());
		Thread sending = slow.thread;
		// Even during the sending, the restart still gives one more alarm with H9.
		slow.restart("H9");
		waitFor("the alarm of the restart", () -> alarms.size() == 2);
		slow.stop();
		assertEquals(Arrays.asList("J10", "H9"), alarms);
		sending.join(1000);
		assertFalse("the thread that sent the alarm ends", sending.isAlive());
	}
}
