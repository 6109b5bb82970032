/*
 * Splits tasks into groups, and each group runs on its own SingleThreadScheduler and therefore its
 * own worker thread. A group's scheduler is created on the first put for that group and discarded
 * only by removeGroup or removeAll. Emptying a group through remove(group, key) leaves its
 * scheduler in the map. Grouped calls are synchronized on this object and delegate to the group's
 * scheduler. The inherited key-only methods are deprecated and return nothing, null or false.
 */
package oceania.solomon.makira.web.utility.scheduler;

import java.util.Collection;
import java.util.HashMap;

public class GroupedScheduler<G, K, V extends Schedulable> extends Scheduler<K, V>{
    /**
     * Maps each group to its scheduler; every scheduler is built with this object's accuracy as
     * its wait interval.
     */
    private HashMap<G, SingleThreadScheduler<K, V>>     schedulers = new HashMap<G, SingleThreadScheduler<K, V>>();
    
    public GroupedScheduler(int accuracy) {
        super(accuracy);
    }

    public synchronized void put(G group, K key, V schedulable) {
        SingleThreadScheduler<K, V> scheduler = schedulers.get(group);
        if (scheduler == null){
            scheduler = new SingleThreadScheduler<K, V>(accuracy());
            schedulers.put(group, scheduler);
        }
        scheduler.put(key, schedulable);
    }

    /**
     * Does nothing, so a task put without a group is never stored or run.
     */
    @Deprecated
    public void put(K key, V schedulable) {
        
    }

    @Deprecated
    public synchronized V remove(K key) {
        return null;
    }
    
    /**
     * Clearing the tasks signals the group's thread to exit before the scheduler is forgotten.
     */
    public synchronized void removeGroup(G group){
        SingleThreadScheduler<K, V> scheduler = schedulers.remove(group);
        if (scheduler != null){
            scheduler.removeAll();
        }
    }

    public synchronized V remove(G group, K key) {
        SingleThreadScheduler<K, V> scheduler = schedulers.get(group);
        if (scheduler != null){
            return scheduler.remove(key);
        }
        return null;
    }

    /**
     * Each sub-scheduler is emptied before the map is cleared, so its thread is woken to exit
     * rather than left orphaned.
     */
    public synchronized void removeAll() {
        Collection<SingleThreadScheduler<K, V>> subSchedulers = schedulers.values();
        for (SingleThreadScheduler<K, V> scheduler : subSchedulers){
            scheduler.removeAll();
        }
        schedulers.clear();
    }
    
    public synchronized V get(G group, K key){
        SingleThreadScheduler<K, V> scheduler = schedulers.get(group);
        if (scheduler != null){
            return scheduler.get(key);
        }
        return null;
    }

    @Deprecated
    public V get(K key) {
        return null;
    }

    /**
     * Sums task counts over all groups and returns zero when no group exists.
     */
    public synchronized int count() {
        int count = 0;
        Collection<SingleThreadScheduler<K, V>> subSchedulers = schedulers.values();
        for (SingleThreadScheduler<K, V> scheduler : subSchedulers){
            count += scheduler.count();
        }
        return count;
    }

    public synchronized void renew(G group, K key) {
        SingleThreadScheduler<K, V> scheduler = schedulers.get(group);
        if (scheduler != null){
            scheduler.renew(key);
        }
    }

    @Deprecated
    public void renew(K key) {
        
    }
    
    @Deprecated
    public boolean contains(K key){
        return false;
    }
    
    public synchronized boolean contains(G group, K key) {
        SingleThreadScheduler<K, V> scheduler = schedulers.get(group);
        if (scheduler != null){
            return scheduler.contains(key);
        }
        return false;
    }
}
