/*
 * Runs the held query against the DAO's database and returns one of three shapes by type. 0 gives
 * a list of LocalEventEntity. 1 gives the int in the first column of the first row. Any other type
 * gives the first column of every row as strings. Every path closes the cursor and then calls t()
 * on the query, also when reading throws.
 */
package app.todo.dao;

import android.database.Cursor;

import com.landevia.todo.model.LocalEventEntity;

import java.util.ArrayList;
import java.util.concurrent.Callable;

public final class LocalEventCallable implements Callable<Object> {
	  public final LocalEventDao dao;
	 public final e1.y_2 query;
	  public final int type;
	
	public LocalEventCallable(LocalEventDao dao, e1.y_2 query, int type) {
		 this.type= type;
	    this.dao = dao; 
	    this.query = query;
	  
	}

    /**
     * Returns a wildcard list because the element type depends on type: LocalEventEntity for 0,
     * String otherwise.
     */
    public final ArrayList<?> queryLocalEvents() {
       switch(this.type) {
       case 0: {
                  Cursor cursor = com.bumptech.glide.c_2.o0((e1.v_2) this.dao.database, query);
                  try { 
                     int idIdx = b2.d_2.p(cursor, "id");
                     int typeIdx = b2.d_2.p(cursor, "type");
                     int entityTypeIdx = b2.d_2.p(cursor, "entityType");
                     int entityIdIdx = b2.d_2.p(cursor, "entityId");
                     int entityServerIdIdx = b2.d_2.p(cursor, "entity_server_id");
                     int payloadIdx = b2.d_2.p(cursor, "payload");
                     int createdAtIdx = b2.d_2.p(cursor, "createdAt");   
                     int syncStatusIdx = b2.d_2.p(cursor, "syncStatus");
                     ArrayList<LocalEventEntity> list = new ArrayList<>(cursor.getCount());
                     while (cursor.moveToNext()) {
	   	     // entityId, entity_server_id and payload become null when the column is null. The
	   	     // other columns are read without a null check.
	   	     LocalEventEntity item = new LocalEventEntity(cursor.getString(idIdx), cursor.getString(typeIdx),
	   	    		  cursor.getString(entityTypeIdx), cursor.isNull(entityIdIdx) ? null : cursor.getString(entityIdIdx),
			    		  cursor.isNull(entityServerIdIdx) ? null : cursor.getString(entityServerIdIdx),
			    		  cursor.isNull(payloadIdx) ? null : cursor.getString(payloadIdx),
			    				  cursor.getLong(createdAtIdx), cursor.getInt(syncStatusIdx));
                   list.add(item);
                    }
                    return list;
                  }finally {
                	 cursor.close();
                 query.t();
                 }
       }
		  default: {
			     Cursor cursor = com.bumptech.glide.c_2.o0((e1.v_2) this.dao.database, query);
			     try {
			    	 // Reads column 0 by position, so the query must put the wanted string first;
			    	 // rows keep cursor order.
			    	 ArrayList<String> list = new ArrayList<>(cursor.getCount());
			     while(cursor.moveToNext()) {
			    	 list.add(cursor.getString(0));  
		         } 
		         return list; 
			   }finally {
			     cursor.close(); 
		        query.t();
			} 
		  }
	   } 
	 } 

  @Override
  public final Object call() {
	  switch(type) {
	   case  0:  
		 return queryLocalEvents();
	  case 1: {
		    Cursor cursor = com.bumptech.glide.c_2.o0((e1.v_2) this.dao.database, query);
			try {
		        // No row gives 0 rather than null, so this branch always returns an Integer; a
		        // first-row value of 7 returns 7.
		        return cursor.moveToFirst() ? Integer.valueOf(cursor.getInt(0)) : Integer.valueOf(0);
		    }finally {
			     cursor.close();
	          query.t();
		   }
	  }
	    // Any type other than 0 and 1 reaches the string-list branch of queryLocalEvents().
	    default:
		return  this.queryLocalEvents();
	  }
  }

}
