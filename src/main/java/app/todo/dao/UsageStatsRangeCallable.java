/*
 * Binds a start and an end time to the statement from the DAO's insertBatchAdapter and runs it
 * once between the database's c() and l(). Returns Unit once q() has run.
 */
package app.todo.dao;

import kotlin.Unit;

public final class UsageStatsRangeCallable implements java.util.concurrent.Callable<Unit>  {
   public final TodoInstanceDao dao;
   public final long startTime;
   public final long endTime;
   
	

	public UsageStatsRangeCallable(TodoInstanceDao dao, long startTime, long endTime) {
		this.dao=dao;
	      this.startTime = startTime;
        this.endTime = endTime;
	}

    @Override
    public final Unit call() {
    	 Object db = this.dao.database;
    	 i1.h_2 statement=((androidx.room.d_2) this.dao.insertBatchAdapter).a();
     // startTime fills slot 1 and endTime slot 2; nothing here checks that startTime is not after
     // endTime.
     statement.K(1, this.startTime);
     statement.K(2, this.endTime);
     Unit result;
        // A failure in u() or q() still reaches l(), and the outer finally then returns the
        // statement to insertBatchAdapter.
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
       
              ((androidx.room.d_2) this.dao.insertBatchAdapter).c(statement);
        }
        return result;


     } 
      
}
