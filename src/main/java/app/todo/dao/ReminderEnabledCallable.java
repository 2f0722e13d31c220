/*
 * Binds an enabled flag and an id to the statement from the DAO's clearAdapter and runs it with
 * u() between the database's c() and l(). Returns the int that u() gives.
 */
package app.todo.dao;

import java.util.concurrent.Callable;

public final class ReminderEnabledCallable implements Callable<Integer>  {
    public final BlacklistReminderDao dao;
    public final boolean enabled;   
    public final int id;
	

  public ReminderEnabledCallable(BlacklistReminderDao dao, boolean enabled,  int id) {
	    this.dao=dao;
	   this.enabled = enabled;
        this.id = id;
	}


     @Override
     public final Integer call() {
       Object db = this.dao.database;
       i1.h_2 support=((androidx.room.d_2) this.dao.clearAdapter).a();
     // The boolean is bound as 1 or 0 in slot 1 and the id in slot 2.
     support.K(1, (long) (this.enabled ? 1 : 0));
     support.K(2, (long) this.id);
       Integer updated;
        // The inner finally calls l() even if u() or q() throws. The outer finally then hands the
        // statement back to clearAdapter through c(support).
        try {
            ((e1.v_2) db).c(); 
             try { 
            	  updated = support.u();
                 ((e1.v_2) db).q();
             }finally {
            	  ((e1.v_2) db).l();
            }
        }finally {
       
              ((androidx.room.d_2) this.dao.clearAdapter).c(support);
        }
        return updated;
     }
      
}
