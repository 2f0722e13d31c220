/*
 * Supplies the SQL text for a statement over app_usage_stats; the type fixed at construction picks
 * which text b() returns.
 */
package app.todo.dao;

public final class AppUsageStatsStatement extends androidx.room.d_2 {

	public final int type;

	public AppUsageStatsStatement(e1.v_2 database, int type) {
		super(database);
		this.type = type;
	}

	@Override
	public final String b() {
		 // Types 0 and 4 overwrite usageTimeMs and 1 adds the bound amount to it. 3 clears the
		 // table, and any other value, such as 2, deletes rows dated before the bound value. Both
		 // UPDATE forms bind usage, lastUpdatedAt, packageName and date, in that order.
		 switch(this.type) {
		 case  0:
			 return("UPDATE app_usage_stats SET usageTimeMs = ?, lastUpdatedAt = ? WHERE packageName = ? AND date = ?");
		 case  1:
			 return("UPDATE app_usage_stats SET usageTimeMs = usageTimeMs + ?, lastUpdatedAt = ? WHERE packageName = ? AND date = ?");
		 case  3:
			 return("DELETE FROM app_usage_stats");
		  case  4:
		    return("UPDATE app_usage_stats SET usageTimeMs = ?, lastUpdatedAt = ? WHERE packageName = ? AND date = ?");
		  default:
		    return("DELETE FROM app_usage_stats WHERE date < ?");
		   }
		  }

 }
