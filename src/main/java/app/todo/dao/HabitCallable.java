/*
 * Writes one HabitEntity through one of the DAO's adapters between the database's c() and l()
 * calls, with q() only after the write returns. Type 0 returns the Long from insertAdapter.g; any
 * other type returns the int from insertIdAdapter.e, boxed to Integer.
 */
package app.todo.dao;

import com.landevia.todo.model.HabitEntity;

import java.util.concurrent.Callable;

public final class HabitCallable implements Callable<Object>  {
	 public final HabitEntity habit;
	 public final HabitDao dao;
	 public final int type;
	 
	 public HabitCallable(HabitDao dao, HabitEntity habit, int type) {
		 this.type= type;
		  this.dao = dao;
		  this.habit = habit;
	}


	@Override
	public final Object call() {
		 switch(this.type) {
		 case  0:{
                 e1.v_2 db=(e1.v_2) this.dao.database;
                 // l() sits in finally, so once c() returns it is matched by l() even if the write
                 // or q() throws; q() is skipped on failure.
                 db.c();
                 Long id;
                 try {
                     id = ((e1.f_2) this.dao.insertAdapter).g(this.habit);
                     db.q();
                 } finally {
                     db.l();
                 }
                 return id;
             }
		 default:{
		        e1.v_2 db=(e1.v_2) this.dao.database;
		        db.c();
		        try {
                    int count = ((e1.e_2) this.dao.insertIdAdapter).e(this.habit);
		            db.q();
                    return count;
		        }finally {
		            db.l();
		        }
		        
		     }
		   }
	  }

}
