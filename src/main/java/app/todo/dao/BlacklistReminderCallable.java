/*
 * Reads reminder rows with columns id, minutes, isEnabled, isPreset and createdAt through the
 * cursor c_2.o0 returns for the DAO's database and the held query. Types 0 and 1 return every row
 * as a list of BlacklistReminderEntity. Any other type returns the first row as one entity, or
 * null when there is none. Every path closes the cursor, then calls t() on the query.
 */
package app.todo.dao;

import android.database.Cursor;

import com.landevia.todo.model.BlacklistReminderEntity;

import java.util.ArrayList;
import java.util.concurrent.Callable;

public final class BlacklistReminderCallable implements Callable<Object> { 
  /**
   * 0 and 1 produce a list; every other value produces a single entity or null.
   */
  public final int type;   
  public final BlacklistReminderDao dao;
  public final e1.y_2 query;  
   
	public BlacklistReminderCallable(BlacklistReminderDao dao, e1.y_2 query, int type) {
		 this.type= type;
	   this.dao = dao;
	   this.query = query;
	}

   /**
    * Both switch branches read identically, so type does not change the list. Rows become entities
    * in cursor order, and no rows give an empty list.
    */
   public final ArrayList<BlacklistReminderEntity> queryBlacklistReminders() {
    switch(this.type) {
    case 0: {
       Cursor cursor = com.bumptech.glide.c_2.o0((e1.v_2) this.dao.database, this.query);
       try { 
           int idIdx = b2.d_2.p(cursor, "id");
           int minutesIdx = b2.d_2.p(cursor, "minutes");
           int enabledIdx = b2.d_2.p(cursor, "isEnabled");
           int presetIdx = b2.d_2.p(cursor, "isPreset");
           int createdAtIdx = b2.d_2.p(cursor, "createdAt");
           ArrayList<BlacklistReminderEntity> list = new ArrayList<>(cursor.getCount());
           while (cursor.moveToNext()) {
               int id = cursor.getInt(idIdx);
               int minutes = cursor.getInt(minutesIdx);
               // Flags are stored as integers, so any non-zero value, not only 1, reads as true.
               boolean enabled = cursor.getInt(enabledIdx) != 0;
               boolean preset = cursor.getInt(presetIdx) != 0;
               long createdAt = cursor.getLong(createdAtIdx);
               list.add(new BlacklistReminderEntity(id, minutes, enabled, preset, createdAt));
           }
           return list;
       }finally {
       	 // Closes the cursor and then calls t() on the query, both on return and on any exception
       	 // thrown while reading.
       	 cursor.close();
          this.query.t();
       }
    }
    default: {
       Cursor cursor = com.bumptech.glide.c_2.o0((e1.v_2) this.dao.database, this.query);
       try { 
           int idIdx = b2.d_2.p(cursor, "id");
           int minutesIdx = b2.d_2.p(cursor, "minutes");
           int enabledIdx = b2.d_2.p(cursor, "isEnabled");
           int presetIdx = b2.d_2.p(cursor, "isPreset");
           int createdAtIdx = b2.d_2.p(cursor, "createdAt");
           ArrayList<BlacklistReminderEntity> list = new ArrayList<>(cursor.getCount());
           while (cursor.moveToNext()) {
               int id = cursor.getInt(idIdx);
               int minutes = cursor.getInt(minutesIdx);
               boolean enabled = cursor.getInt(enabledIdx) != 0;
               boolean preset = cursor.getInt(presetIdx) != 0;
               long createdAt = cursor.getLong(createdAtIdx);
               list.add(new BlacklistReminderEntity(id, minutes, enabled, preset, createdAt));
           }
           return list;
       }finally {
       	 cursor.close();
          this.query.t();
       }
    }
     } 
   } 
 
   
   @Override
   public final Object call() {
  	  	// Types 0 and 1 share queryBlacklistReminders(); every other type falls to the single-row
  	  	// read below.
  	  	switch(this.type){
  	  	 
  	   case 0:
            return queryBlacklistReminders();
  	   case 1:  
             return queryBlacklistReminders();
           
  	  	 default: {
  	  		   Cursor  cursor = com.bumptech.glide.c_2.o0((e1.v_2) this.dao.database, this.query);
                 try {
                    int idIdx = b2.d_2.p(cursor, "id");
                    int minutesIdx = b2.d_2.p(cursor, "minutes");
                    int enabledIdx = b2.d_2.p(cursor, "isEnabled");
                    int presetIdx = b2.d_2.p(cursor, "isPreset");
                    int createdAtIdx = b2.d_2.p(cursor, "createdAt");
                    // Only the first row is read. An empty result returns null, and extra rows are
                    // ignored.
                    if(cursor.moveToFirst()) {
                        int id = cursor.getInt(idIdx);
                        int minutes = cursor.getInt(minutesIdx);
                        boolean enabled = cursor.getInt(enabledIdx) != 0;
                        boolean preset = cursor.getInt(presetIdx) != 0;
                        long createdAt = cursor.getLong(createdAtIdx);
                        return new BlacklistReminderEntity(id, minutes, enabled, preset, createdAt);
             	} else{ 
             			return null;
                }

             }finally{
                 
                 // Runs after the entity or null is picked, so the cursor is closed before the
                 // value leaves call().
                 cursor.close();
                 query.t();
            }

              }
  	  	}
   }
}
