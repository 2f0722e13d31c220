/*
 * Binds an int flag and a timestamp to the DAO's statement adapter and runs it once, returning
 * Unit. The run sits between c() and l() on the database. The statement is handed back through c()
 * on the adapter even when the run fails.
 */
package app.todo.dao;

import java.util.concurrent.Callable;

import kotlin.Unit;

public final class UsageStatsDeleteCallable implements Callable<Unit>  {
   public final LocalEventDao dao;
   public final int flag;
   public final long timestamp;
	

   public UsageStatsDeleteCallable(LocalEventDao dao, int flag, long timestamp) {
	   this.dao=dao;
        this.flag = flag;
	      this.timestamp = timestamp;
	}


	@Override
	public final Unit call() {
       Object db = this.dao.database;
	   i1.h_2 statement=((androidx.room.d_2) this.dao.statement).a();
       // flag is widened to long for slot 1, and the timestamp goes to slot 2.
       statement.K(1, (long) this.flag);
       statement.K(2, this.timestamp);
       Unit result;
       try {
            ((e1.v_2) db).c();
            try {
            	statement.u();
                ((e1.v_2) db).q();
                result = Unit.INSTANCE;
            } finally {
           	    ((e1.v_2) db).l();
           }
       }finally {
            ((androidx.room.d_2) this.dao.statement).c(statement);
       }
       return result;

   } 
      
}
