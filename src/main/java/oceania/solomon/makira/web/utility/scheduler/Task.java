package oceania.solomon.makira.web.utility.scheduler;

class Task<V extends Schedulable> {
    private V         scheduler   = null;
    /**
     * Set at creation, so the first run waits a full interval.
     */
    private long          timestamp   = System.currentTimeMillis();
    
    public Task(V scheduler){
        this.scheduler = scheduler;
    }
    
    public V scheduler(){
        return scheduler;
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
