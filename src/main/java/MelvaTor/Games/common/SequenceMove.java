/*
 * Runnable move that reports its status (AT_BEGIN, RUNNING or AT_END) and can be reset or switched
 * between animated and quick play.
 */
package MelvaTor.Games.common;

public interface SequenceMove extends java.lang.Runnable {

    // Move executing values
    public final static int AT_BEGIN = 0;
    public final static int RUNNING = 1;
    public final static int AT_END = 3;

    public boolean reset ();

    public int getStatus ();

    public void setAnimate (boolean r);
}
