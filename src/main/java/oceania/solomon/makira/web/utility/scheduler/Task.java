/*
 * Pairs a schedulable with the time in milliseconds when it was created or last renewed; the
 * scheduler loop compares that time against the schedulable's interval.
 */
package oceania.solomon.makira.web.utility.scheduler;

class Task<V extends Schedulable> {
    private V         schedulable = null;
    /**
     * Set at construction, so a new task waits a full interval before its first run.
     */
    private long          timestamp   = System.currentTimeMillis();
    
    public Task(V schedulable){
        this.schedulable = schedulable;
    }
    
    public V schedulable(){
        return schedulable;
    }
    
    public long timestamp(){
        return timestamp;
    }
    
    /**
     * Renew the timestamp
     */
    public void renew(){
        timestamp = System.currentTimeMillis();
    }
    
    @Override
    public String toString() {
        StringBuffer buf = new StringBuffer();
        buf.append(getClass().getSimpleName());
        buf.append(", ");
        buf.append("timestamp: ");
        buf.append(timestamp);
        
        return buf.toString();
    }
}
