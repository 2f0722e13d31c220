package app.todo.dao;

import com.landevia.todo.model.TodoInstance;

import java.util.concurrent.Callable;

import kotlin.Unit;

public final class TodoInstanceCallable implements Callable<Object> {
	 public final TodoInstance todoInstance;  
	public final  int type;
	public final TodoInstanceDao dao; 
	 
	 public TodoInstanceCallable(TodoInstanceDao dao, TodoInstance todoInstance, int type) {
		 this.type= type;
		 this.dao=dao;
		 this.todoInstance = todoInstance;    
	}  

	 /**
	  * Type 0 goes to updateAdapter and any other type to deleteAdapter. Listing default first
	  * changes nothing, since Java matches case 0 by value.
	  */
	 public final Unit deleteTodoInstance() {
		  switch(type) {
		  default: {
			   Object db=dao.database;
			    ((e1.v_2) db).c();  
			    try {  
			    	    ((e1.e_2) dao.deleteAdapter).e(todoInstance);
			    	    ((e1.v_2) db).q();
			    	    return Unit.INSTANCE;
			     } finally {  
			    	   ((e1.v_2) db).l();  
			   } 
		  }
		  case  0: {
			  Object db1=dao.database;    
		 ((e1.v_2) db1).c();      
		 try {      
	    	    ((e1.e_2) dao.updateAdapter).e(todoInstance);
	    	    ((e1.v_2) db1).q();  
	    	 return Unit.INSTANCE;
	     } finally {  
	    	    ((e1.v_2) db1).l();  
		  }
		  }
		    }
		   }

	@Override
	public final Object call() {
		switch(this.type) {
         default:
            return deleteTodoInstance();
         case  0:
             return deleteTodoInstance();
         case  1:
         {
                e1.v_2 db2=(e1.v_2) dao.database;    
                db2.c();      
                Long id;       
              try {      
             	    // l() runs in finally on failure too; id is returned only after q() and l()
             	    // complete.
             	    id = ((e1.f_2) dao.upsertAdapter).g(todoInstance);
               db2.q();  
               }finally {  
            	   db2.l();
                 }
              return id;
          }
        }
	}
}
