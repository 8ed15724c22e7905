/*
 * Abstract action with a title, a label, a tick counter starting at zero and a looping flag.
 */
package app.core;

public abstract class BaseAction
{
    public String title;
    public String label;
    public int ticks;
    boolean looping;

    public BaseAction(String title, String label, boolean loop)
    {
        this.title = title;
        this.label = label;
        ticks = 0;
        looping = loop;
    }

    public abstract void run();
}
