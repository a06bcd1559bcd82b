package MelvaTor.awt;

import java.util.Observable;
import java.util.Observer;

/**
 * Observers get update(this, alarmObject) on the timer's own thread, not on the caller's thread.
 */
public class Timer extends Observable implements Runnable {

	//camel/lower case is used for internal attr names
	protected boolean repeat, repeating, execute, live;
	protected long delay;
	protected Object alarmObject = null;
	protected transient Thread thread;

	public Timer() { this(1000); }

	public Timer(long _delay) { this(_delay, false); }

	public Timer(long _delay, boolean _repeat) {
		delay = _delay;
		repeat = _repeat;
		execute=false;
		live = false;
		// This thread is only created here. start() runs it, or replaces it with a fresh one if it
		// is dead or interrupted.
		thread = new Thread(this);//timer's run() thread
	}

	public Timer(Observer w) { this(w, 1000); }

	public Timer(Observer w, long _delay) { this(w, _delay, false); }

	public Timer(Observer w, long _delay, boolean _repeat) {
		this(_delay, _repeat);
		addObserver(w);
	}

	/**  Sets the time which the timer waits before sending an alarm when start[s] is called.
	*    @param _delay the delay time in ms
	**/
	public void setDelay(long _delay) { delay = _delay; }

	/**  Gets the time which the timer waits before sending an alarm when start[s] is called.
	*    @return long delay - the delay time in ms
	**/
	public long getDelay() { return delay; }

	/**  Sets the Timer's repeat attribute, which when true causes the timer to continue running
	*    after an alarm is sent.
	*    @param _repeat true to repeat the alarm
	**/
	public void setRepeat(boolean _repeat) { repeat = _repeat; }

	/**  Returns true if the Timer will automatically repeat the alarm
	*    @return boolean - true if timer repeats
	**/
	public boolean isRepeat() { return repeat; }

	/**  Returns true if the Timer's threads are active and able to generate alarms.
	*    @return boolean - true if the Timer's threads are active and able to generate alarms.
	**/
	public boolean isEnabled() { return live; }

	/** Causes the timer to stop waiting for alarm's by suspending its thread.
	*
	**/
	public synchronized void pause() {
		// execute is cleared first, so a thread that is still sleeping skips its pending alarm
		// even before it is suspended.
		execute = false;
		if (thread.isAlive()) thread.suspend();
	}

	/** Recommences the timer, resuming its thread or starting a new one.
	*
	**/
	public synchronized void resume() {
		// This does nothing while already executing. If the thread has ended, a new one is started
		// through start().
		if (!execute) {
			execute = true;
			if (thread.isAlive()) thread.resume();
			else start();
		}
	}

	/** Start[s] the timer to produce a cycle or series of alarms.
	*
	**/
	public synchronized void start() {
		execute = true;
		live = true;
		// After stop() the old thread may still be alive while it finishes, but it is interrupted.
		// In that case a new thread is started instead of resuming the old one.
		if (thread.isAlive()&&(!thread.isInterrupted())) {
			if (thread.isAlive()) thread.resume();
		}
		else { //if the thread isAlive, it might havn't exited its dead methode yet
			thread = new Thread(this);
			thread.start();//calls public void run()
		}
	}

	/** Start[s] the timer with a new delay to produce a cycle or series of alarms.
	*   @param d the new delay to set and to start with
	**/
	public synchronized void start(long d) {
		setDelay(d);
		start();
	}

	/** Start[s] the timer with new repeat setting to produce or stop future alarms
	*   @param r the new repeate setting
	**/
	public synchronized void start(boolean r) {
		setRepeat(r);
		start();
	}

	/** Start[s] the timer with new delay and repeat setting to produce or stop future alarms
	*   @param d the new delay to set and to start with
	*   @param r the new repeate setting
	**/
	public synchronized void start(long d, boolean r) {
		setDelay(d);
		setRepeat(r);
		start();
	}

	/** Start[s] the timer with a new alartObject starts producing alarms
	*   @param o the object to be sent with each alarm
	**/
	public synchronized void start(Object o) {
		setAlarmObject(o);
		start();
	}

	/** Restart[s] the timer, giving it a completely new timeout by first causing the
	*   timer to stop[s] then starts all over again.
	**/
	public synchronized void restart() {
		// stop() interrupts the current thread, so start() makes a new one and the delay counts
		// again from zero.
		stop();
		start();
	}

	/** Stop[s] any current timer alarms and restart[s] the timer with a new alartObject
	*   to produce the next alarms
	*   @param o the object to be sent with each alarm
	**/
	public synchronized void restart(Object o) {
		stop();
		start(o);
	}

	/** Stop[s] the timer from producing future alarms
	**/
	public synchronized void stop() {
		execute = false;
		live = false;
		// Resuming after the interrupt wakes a suspended thread so it can see the interrupt and
		// return from run().
		if (thread.isAlive()) { thread.interrupt(); thread.resume(); }
	}

	/** An overidable methode that contains the code to be run
	* in separate threads when the alarms go off.
	**/
	public void run()  {
		if (!execute) Thread.currentThread().suspend();
		while (live) {
			do {
				// repeat is read once per cycle, so a change during a sleep takes effect only
				// after that alarm.
				repeating = repeat; //allways sets repeating so restart[Object] terminates loop
				// An interrupt from stop() during the sleep ends the thread without sending an
				// alarm.
				try {
					Thread.sleep(delay);
					if (execute) {
						setChanged();//setChanged must be called to notify obserers
						notifyObservers(alarmObject);//calls update(this, alarmObject) on each observer
					}
				}
				catch (InterruptedException e) { return; }
			} while (repeating&&(live));
			// An interrupt during notifyObservers only sets the flag instead of throwing, so it is
			// checked here.
			if (Thread.currentThread().isInterrupted()) return; //stop[s] came while notifying
			// A one-shot timer, or a paused one that is still live, suspends after its cycle.
			// start() or resume() wakes it for another cycle.
			if (((!execute)&&(live)) || (!repeating)) Thread.currentThread().suspend();
		} //end outer while, attempt to restart thread within start[methode]()
	}

	/** Sets the timer's alartObject, which is sent as the argument when running alarms.
	*   @param _alarmObject the new alarmObject
	**/
	public void setAlarmObject(Object _alarmObject) { alarmObject = _alarmObject; }

	/** Gets the timer's current alartObject, which is sent as the argument when running alarms.
	*   @return Object alarmObject
	**/
	public Object getAlarmObject() { return alarmObject; }

}
