/*
 * Spreads tasks over a fixed pool of SingleThreadSchedulers created up front, each running its own
 * thread while it holds tasks. put places a key on an idle or least-loaded scheduler. Lookup,
 * removal, renewal and contains scan the pool in order until the key is found. The pool size is
 * clamped to 1..256, so put always has a target. Most methods lock this object, but renew and
 * contains rely only on each sub-scheduler's own lock.
 */
package oceania.solomon.makira.web.utility.scheduler;

import java.util.ArrayList;

public class MultipleThreadScheduler<K, V extends Schedulable> extends Scheduler<K, V> {
    private ArrayList<SingleThreadScheduler<K, V>>    schedulers = new ArrayList<SingleThreadScheduler<K,V>>();
    
    public MultipleThreadScheduler(int accuracy, int count) {
        super(accuracy);
        
        // For example, a count of 0 becomes 1 and a count of 1000 becomes 256.
        if (count < 1){
            count = 1;
        }else if (count > 256){
            count = 256;
        }
        
        for (int index = 0; index < count; index++){
            schedulers.add(new SingleThreadScheduler<K, V>(accuracy));
        }
    }

    /**
     * Picks the first empty scheduler, otherwise the one with the fewest tasks. A key already held
     * is removed first, so it is never in two places.
     */
    public synchronized void put(K key, V schedulable){
        remove(key);
        SingleThreadScheduler<K, V> shortestScheduler = null;
        for (SingleThreadScheduler<K, V> scheduler : schedulers){
            if (scheduler.count() == 0){
                shortestScheduler = scheduler;
                break;
            }
            // Only a strictly smaller count replaces the current pick, so ties keep the earlier
            // scheduler; counts [3,2,2] select index 1.
            if (shortestScheduler == null || scheduler.count() < shortestScheduler.count()){
                shortestScheduler = scheduler;
            }
        }
        
        shortestScheduler.put(key, schedulable);
    }
    
    /**
     * Stops at the first non-null result, because put keeps each key in at most one scheduler.
     */
    public synchronized V remove(K key){
        V schedulable = null;
        for (SingleThreadScheduler<K, V> subScheduler : schedulers){
            schedulable = subScheduler.remove(key);
            if (schedulable != null){
                break;
            }
        }
        return schedulable;
    }
    
    public synchronized V get(K key){
        V schedulable = null;
        for (SingleThreadScheduler<K, V> subScheduler : schedulers){
            schedulable = subScheduler.get(key);
            if (schedulable != null){
                break;
            }
        }
        return schedulable;
    }
    
    public synchronized int count(){
        int count = 0;
        for (SingleThreadScheduler<K, V> subScheduler : schedulers){
            count += subScheduler.count();
        }
        
        return count;
    }
    
    /**
     * The pool itself remains; only tasks are dropped, and each sub-scheduler's thread is
     * signalled to exit.
     */
    public synchronized void removeAll(){
        for (SingleThreadScheduler<K, V> subScheduler : schedulers){
            subScheduler.removeAll();
        }
    }

    /**
     * Renews only in the first scheduler that holds the key and ignores unknown keys.
     */
    @Override
    public void renew(K key) {
        for (SingleThreadScheduler<K, V> scheduler : schedulers)
        {
            if (scheduler.contains(key))
            {
                scheduler.renew(key);
                break;
            }
        }
    }

    @Override
    public boolean contains(K key) {
        for (SingleThreadScheduler<K, V> scheduler : schedulers)
        {
            if (scheduler.contains(key))
            {
                return true;
            }
        }
        
        return false;
    }

}
