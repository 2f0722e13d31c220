/*
 * Immutable value holding totals for minutes, sessions and unlocks plus an average minutes figure.
 * It has field-by-field equality, a hash built from the same four fields, and a readable toString.
 */
package app.todo.dao;

public final class  LockdownSummary {  
   public final int totalMinutes;  
   public final int totalSessions;   
   public final double avgMinutes; 
   public final int totalUnlocks;   

   /**
    * Takes avgMinutes first, unlike the field and toString order, so argument order needs checking
    * at call sites.
    */
   public LockdownSummary(double avgMinutes, int totalMinutes, int totalSessions, int totalUnlocks) {
       this.totalMinutes = totalMinutes;
       this.totalSessions = totalSessions;  
       this.avgMinutes = avgMinutes;
       this.totalUnlocks = totalUnlocks;
   }     

   @Override
   public final boolean equals(Object other) {
       if (this == other) {
           return true;  
       }  
       if (!(other instanceof LockdownSummary)) {
           return false; 
       }
       LockdownSummary summary = (LockdownSummary) other;
       int otherMinutes = summary.totalMinutes; 
       boolean minutesDiffer = this.totalMinutes != otherMinutes;
       if (minutesDiffer) {    
           return false;    
       }
       int otherSessions = summary.totalSessions; 
       boolean sessionsDiffer = this.totalSessions != otherSessions;
       if (sessionsDiffer) {
           return false;     
       }
       double otherAvg = summary.avgMinutes;  
       // Double.compare treats two NaN averages as equal and 0.0 and -0.0 as different, unlike ==.
       int avgComparison = Double.compare(this.avgMinutes, otherAvg);   
       boolean avgDiffers = avgComparison != 0;   
       if (avgDiffers) {   
           return false;   
       }   
       int otherUnlocks = summary.totalUnlocks;
       boolean unlocksDiffer = this.totalUnlocks != otherUnlocks;
       return !unlocksDiffer;
   }

   @Override
   public final int hashCode() {
       int hash = Integer.hashCode(this.totalMinutes);
       hash = hash * 31;  
       // Folds the fields as ((minutes*31 + sessions)*31 + hash(avg))*31 + unlocks. For example,
       // minutes 1, sessions 2, avg 0.0 (hash 0) and unlocks 3 step through 33, 1023, 1023, 31713
       // and end at 31716. Equal objects get equal hashes because the same fields feed equals.
       return ((Double.hashCode(this.avgMinutes) + ((hash + Integer.hashCode(this.totalSessions)) * 31)) * 31) + Integer.hashCode(this.totalUnlocks);
   }

   @Override
   public final String toString() {   
       // Prints totalMinutes, totalSessions, avgMinutes and totalUnlocks, in that order.
       StringBuilder sb = new StringBuilder("LockdownSummary(totalMinutes=");
       sb.append(this.totalMinutes).append(", totalSessions=").append(this.totalSessions).append(", avgMinutes=").append(this.avgMinutes).append(", totalUnlocks=");
       sb.append(this.totalUnlocks).append(")");
       return sb.toString();   
   }
}
