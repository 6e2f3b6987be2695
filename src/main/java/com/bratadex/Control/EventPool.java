/*
 * Small observer plumbing. OperateManager keeps a set of listeners, and fireOperate wraps a
 * payload in an OperateEvent, with the manager as source, then calls each non-null listener.
 * OperateEventListener is an empty base that callers override anonymously. The classes are inner
 * and non-static, so callers need an EventPool instance, as in new EventPool().new
 * OperateManager().
 */
package com.bratadex.Control;

import java.util.Collection;
import java.util.EventListener;
import java.util.EventObject;
import java.util.HashSet;
import java.util.Iterator;

public class EventPool {
	public class OperateEvent extends EventObject{
		
	 
	   
		private Object para;
	   
		public OperateEvent(Object source,Object para) {
	       super(source);
	       this.para=para;
		}
		
		/**
		 * Only accepts a String, although the constructor and getPara work with any Object.
		 */
		public void setPara(String para) {
	       this.para = para;
		}
		
		public Object getPara() {
	       return para;
		}
	 
	}
	
	public interface OperateListener extends EventListener{
		public void Operate(OperateEvent event);
	}
	
	public class OperateManager{
		/**
		 * Created on the first add; the set drops duplicate listeners, and the order of
		 * notification is not defined.
		 */
		private Collection<OperateListener> listeners;
	 
	    public void addOperateListener(OperateListener listener) {
	        if (listeners == null) {
	            listeners = new HashSet<OperateListener>();
	        }
	        listeners.add(listener);
	    }
	 
	    public void removeOperateListener(OperateListener listener) {
	        if (listeners != null) {
	            listeners.remove(listener);
	        }
	    }
	 
	    /**
	     * With no listener ever added, no event is built and nothing runs.
	     */
	    public void fireOperate(Object para) {
	        if (listeners != null) {
	            OperateEvent event = new OperateEvent(this,para);
	            notifyListeners(event);
	        }
	    }
	 
	    private void notifyListeners(OperateEvent event) {
	        Iterator<OperateListener> iter = listeners.iterator();
	        while (iter.hasNext()) {
	            OperateListener listener = iter.next();
	            // A HashSet accepts null, so controls can add a listener they never set; it is
	            // skipped here.
	            if (listener != null) {
	                listener.Operate(event);
	            }
	        }
	    }
	}
	public class OperateEventListener implements OperateListener {
		 @Override
		public void Operate(OperateEvent event) {
			
		}
	}

}
