package app.todo.dao;

     public final class TodoInstanceStatement extends androidx.room.d_2 {
         
         public final int type;      
        
        public TodoInstanceStatement(final e1.v_2 database, final int v) {
	         super(database);
	          this.type= v;
      }
  
        @Override
    public final String b() {
         String str="DELETE FROM todo_instances WHERE seriesId = ?";
         switch(this.type) {
         case  0:
       	return str;
         case  1:  
         	return  "DELETE FROM todo_instances WHERE seriesId = ? AND date >= ?";
         default:  
      	  // Binds title, important, urgent, seriesId and date, in that order; the surrounding
      	  // newlines and spaces are part of the text.
      	  return  "\n        UPDATE todo_instances \n        SET snapshotTitle = ?, snapshotImportant = ?, snapshotUrgent = ? \n        WHERE seriesId = ? AND date >= ?\n    ";
    }  
        }  
      }
