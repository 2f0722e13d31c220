/*
 * Returns SQL for blacklist_reminders chosen by type. 0 deletes one row by id, 1 sets isEnabled
 * for one id, and any other value deletes every row.
 */
package app.todo.dao;

 public final class BlacklistReminderStatement extends androidx.room.d_2 {
   	public final int type;  

        public BlacklistReminderStatement(final e1.v_2 database, final int v) {
	        super(database);
	        this.type=v;
        }
       
        @Override
        public final String b() {   
            String str ="DELETE FROM blacklist_reminders WHERE id = ?";
               switch(this.type){
               case  0:
            	   return  str; 
               case  1: 
             	// Binds the new flag first and the id second.
             	str = "UPDATE blacklist_reminders SET isEnabled = ? WHERE id = ?"; 
             	 return  str;  
               default: 
                 	return "DELETE FROM blacklist_reminders";
                 	}
             }
        }
