/*
 * Common contract for keyed schedulers of Schedulable tasks, together with accuracy, which
 * subclasses use as the poll wait in milliseconds.
 */
package oceania.solomon.makira.web.utility.scheduler;

public abstract class Scheduler<K, V extends Schedulable> {
    /**
     * The only constructor overwrites this default.
     */
    private int        accuracy    = 100;
    
    public Scheduler(int accuracy){
        this.accuracy = accuracy;
    }
    
    public int accuracy(){
        return accuracy;
    }

    abstract public void put(K key, V schedulable);
    abstract public V remove(K key);
    abstract public V get(K key);
    
    abstract public int count();
    abstract public void removeAll();
    
    /**
     * Resets the task's timestamp, postponing its next run.
     * @param key
     */
    abstract public void renew(K key);
    
    abstract public boolean contains(K key);
}
