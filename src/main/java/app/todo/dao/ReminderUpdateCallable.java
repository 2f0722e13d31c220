/*
 * Binds a title, two flags and a time range to the statement from the DAO's seriesAdapter and runs
 * it once, returning Unit. The run sits between c() and l() on the database, with q() only after
 * u() returns. The statement is passed back to seriesAdapter.c() whether or not the run failed.
 */
package app.todo.dao;

import java.util.concurrent.Callable;

import kotlin.Unit;

public final class ReminderUpdateCallable implements Callable<Unit> {
   public final TodoInstanceDao dao;
   public final String title;
   public final boolean enabled;
   public final boolean important;
   public final long startTime;
   public final long endTime;
	

    public ReminderUpdateCallable(TodoInstanceDao dao, String title, boolean enabled, boolean important, long startTime, long endTime) {
	 this.dao=dao;
	      this.title = title;
        this.enabled = enabled;
        this.important = important;
        this.startTime = startTime;
        this.endTime = endTime;
	}


    @Override
    public final Unit call() {
    	Object db = this.dao.database;
    	i1.h_2 statement=((androidx.room.d_2) this.dao.seriesAdapter).a();
     // Slot order is title, enabled, important, startTime, endTime. Booleans go in as 1 or 0;
     // enabled true and important false bind 1 and 0.
     statement.p(1, this.title);
     statement.K(2, (long) (this.enabled ? 1 : 0));
     statement.K(3, (long) (this.important ? 1 : 0));
     statement.K(4, this.startTime);
     statement.K(5, this.endTime); 
     Unit result;
        // Binding happens before this try, so the two finally blocks cover only the run itself.
        try {
             ((e1.v_2) db).c();
             try { 
            	  statement.u();
                 ((e1.v_2) db).q();
                 result = Unit.INSTANCE;
             }finally { 
            	  ((e1.v_2) db).l();
            }
        }finally {
       
              ((androidx.room.d_2) this.dao.seriesAdapter).c(statement);
        }
        return result;


     }
}
