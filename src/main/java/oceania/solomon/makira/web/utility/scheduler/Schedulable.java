package oceania.solomon.makira.web.utility.scheduler;

/**
 * A unit of work that is run repeatedly while it asks to be.
 */
public interface Schedulable {
    /**
     * The interval between each visit.
     * @return milliseconds
     */
    public int interval();
    /**
     * @return return true if you wants to visit once more later on.
     */
    public boolean run();
}
