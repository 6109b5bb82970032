/*
 * Runs keyed tasks on one worker thread that it starts itself when a task arrives; the thread
 * exits once no tasks remain. The tasks map, the running flag and the worker's waits are all
 * guarded by locker. put starts the thread when running is false, while remove and removeAll
 * notify locker once the map is empty. On each pass the loop runs every task whose interval has
 * elapsed since its timestamp, renews the tasks that return true, drops the rest, and then waits
 * up to accuracy milliseconds.
 */
package oceania.solomon.makira.web.utility.scheduler;

import java.util.HashMap;

public class SingleThreadScheduler<K, V extends Schedulable> extends Scheduler<K, V> implements Runnable {
    /**
     * Set by start() and cleared only by the worker as it leaves its loop; it stops a second
     * thread from being spawned.
     */
    private boolean                        running     = false;
    private Object                         locker      = new Object();
    
    /**
     * Maps each key to a Task holding the schedulable and the time of its last run or renewal.
     */
    private HashMap<K,Task<V>>    tasks          = new HashMap<K, Task<V>>();
    
    public SingleThreadScheduler(int accuracy) {
        super(accuracy);
    }
    
    public void put(K key, V schedulable){
        synchronized(locker){
            // Replacing a key resets its timestamp. A thread that is still looping keeps running
            // set, so start() spawns no second one.
            remove(key);
            tasks.put(key, new Task<V>(schedulable));
            
            start();
        }
    }
    
    public V remove(K key){
        synchronized(locker){
            Task<V> task = tasks.remove(key);
            if (tasks.size() <= 0){
                // The notify wakes the loop so its thread can exit once it finds no tasks.
                stop();
            }
            return task != null ? task.schedulable() : null;
        }
    }
    
    public void removeAll(){
        synchronized(locker){
            tasks.clear();
            stop();
        }
    }
    
    public int count(){
        synchronized(locker){
            return tasks.size();
        }
    }
    
    public V get(K key){
        synchronized(locker){
            Task<V> task = tasks.get(key);
            return task != null ? task.schedulable() : null;
        }
    }
    
    /**
     * Called only from put with locker already held, so checking running and spawning the thread
     * happen as one step.
     */
    private void start(){
        synchronized(locker){
            if (running == false){
                running = true;
                new Thread(this).start();
            }
        }
    }
    
    /**
     * Only wakes the worker and does not clear running; the loop clears it after finding the map
     * empty.
     */
    private void stop(){
        synchronized(locker){
            if (running == true){
                locker.notify();
            }
        }
    }
    
    @Deprecated
    public void run(){
        // Only the thread itself clears running, under the lock, as it leaves the loop.
        while (running == true){
            synchronized(locker){
                // Keys are copied first because finished tasks are removed from tasks during this
                // loop.
                Object[] keys = new Object[tasks.size()];
                tasks.keySet().toArray(keys);
                
                for (Object key : keys){
                    Task<V> task = tasks.get(key);
                    // The comparison is strictly greater. With interval 1000 and accuracy 100, a
                    // task put at t=0 runs on the first pass after t=1000, which can be up to
                    // about 100 ms late plus the time taken by the other tasks.
                    if (System.currentTimeMillis() - task.timestamp() > task.schedulable().interval()){
                        // A task that throws is dropped, as if it had returned false.
                        boolean visitAgain = false;
                        try{
                            // The task runs while locker is held, so put, get and the other
                            // methods block until it returns.
                            visitAgain = task.schedulable().run();
                        }catch(RuntimeException e){
                            e.printStackTrace();
                        }
                        if (visitAgain){
                            task.renew();
                        }else{
                            tasks.remove(key);
                        }
                    }
                }
                
                if (tasks.size() <= 0){
                    running = false;
                    break;
                }else{
                    try{
                        // wait releases locker so other threads can put or remove tasks meanwhile.
                        locker.wait(accuracy());
                    }catch(InterruptedException e){
                    }
                }
            }
        }
    }

    @Override
    public void renew(K key) {
        // Unknown keys are ignored; a known key's next run moves a full interval past now.
        synchronized(locker){
            Task<V> task = tasks.get(key);
            if (task != null)
            {
                task.renew();
            }
        }
    }
    
    @Override
    public boolean contains(K key) {
        synchronized(locker){
            return tasks.containsKey(key);
        }
    }

}
