/*
 * Remembers, for each Action, the parameter map and time of the latest job given to add, so
 * callers can ask how many milliseconds ago that action last ran with equal parameters. add
 * creates the map lazily and purges day-old items once it holds more than 50.
 * getLastSuccessTimeDelta looks up the action's item and compares parameters through
 * parametersMatch.
 */
package com.obrenor.app;

import com.obrenor.app.ws.ParameterKey;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WebServiceHistory {
    
    private static Logger logger = LoggerFactory.getLogger(WebServiceHistory.class);
    
    private Map<Action, HistoryItem> map;
    /**
     * add purges only when the map already holds 51 or more entries, and a purge removes only
     * stale items, so the map can stay above this size.
     */
    private static final int MAX_HISTORY_ITEMS = 50;
    /**
     * Equals 24 × 60 × 60 × 1000; items whose age is strictly greater than this are purged.
     */
    private static final long OLDEST_REQUEST_MILLIS = 
        86400000L;
    
    public void add(PendingJob job) {
        if (map == null) {
            map = new HashMap<Action, HistoryItem>();
        } else if (map.size() > MAX_HISTORY_ITEMS) {
            purgeMap();
        }
        HistoryItem item = 
            new HistoryItem(job.getParamMap(), System.currentTimeMillis());
        // put replaces any earlier item for the same action, keeping only its latest parameters
        // and time.
        map.put(job.getAction(), item);
    }
    
    // Removes entries older than one day
    private void purgeMap() {
      List<Action> actionsToDelete = new ArrayList<Action>();
      
      // Keys are gathered here and removed in the second loop, because calling map.remove during
      // this entrySet iteration would throw ConcurrentModificationException.
      for (Iterator<Map.Entry<Action, HistoryItem>> it = map.entrySet().iterator(); it.hasNext(); ) {
          Map.Entry<Action, HistoryItem> entry = it.next();
          HistoryItem historyItem = entry.getValue();
          long now = System.currentTimeMillis();
          if (now - historyItem.getTime() > OLDEST_REQUEST_MILLIS) {
              actionsToDelete.add(entry.getKey());
          }
          
      }
      for (Iterator<Action> it = actionsToDelete.iterator(); it.hasNext(); ) {
          Action action = it.next();
          map.remove(action);
      }
    }
    
    // Returns -1 when there is no matching earlier request
    public long getLastSuccessTimeDelta(Map<ParameterKey, Object> params, Action action) {
        // Example: an item stored at 1,000 ms and queried at 4,500 ms with equal parameters gives
        // 3,500.
        long delta = -1;
        if (map != null) {
            HistoryItem item = map.get(action);
            if (item != null) {
                Map<ParameterKey, Object> previousParams = item.getParameters();
                if (parametersMatch(previousParams, params)) {
                    Long time = item.getTime();
                    if (time != null) {
                        delta  = System.currentTimeMillis() - time;
                    }
                }
            }
        }
        return delta;
    }
    
    /**
     * Two nulls match and null against non-null does not; two maps match when Map.equals finds the
     * same key-value pairs, whatever the map type.
     */
    private static boolean parametersMatch(Map<ParameterKey, Object> first,
                                           Map<ParameterKey, Object> second) {
        boolean matches = true;
        if (first == null) {
            matches = (second == null);
        } else {
            if (second == null) {
                matches = (first == null);
            } else {
                matches = first.equals(second);
            }
        }
        return matches;
    }
    
    
    private class HistoryItem {
        private Map<ParameterKey, Object> parameters;
        private long time;
        private HistoryItem(Map<ParameterKey, Object> parameters, long time) {
            super();
            this.parameters = parameters;
            this.time = time;
        }
        public Map<ParameterKey, Object> getParameters() {
            return parameters;
        }
        public long getTime() {
            return time;
        }
        
        
    }

}
