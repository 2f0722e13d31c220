/*
 * Adapts a source object into a flow whose behaviour is fixed by an integer mode chosen at
 * construction. In the numbered modes, the source is itself collected and every element reaches
 * the downstream collector only through a MappingCollector. Each branch passes the suspension
 * marker straight back to the caller.
 */
package app.settings;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;

import flow.ChallengeStateFlow;
import flow.FlowCollector;

public final class FlowMapper implements ChallengeStateFlow {
   /**
    * Values 0 to 9 are also forwarded to MappingCollector; any other value makes collect emit
    * source directly.
    */
   public final int mode;
   /**
    * Must implement ChallengeStateFlow when mode is 0 to 9, or the cast in collect throws
    * ClassCastException; for other modes it may be any object and is emitted as-is.
    */
   public final Object source;

   public FlowMapper(Object source, int mode) {
      this.mode = mode;
      this.source = source;
   }

   // Modes 0-9 collect the source flow through the matching mapping collector;
   // any other mode emits the source object itself as the single value
   @Override
   public final Object collect(FlowCollector collector, Continuation continuation) {
      int mode = this.mode;
      Object source = this.source;
      switch (mode) {
         case 0: {
            // The same mode number is handed to MappingCollector together with the downstream
            // collector; the other numbered cases repeat this with their own mode.
            Object result = ((ChallengeStateFlow) source).collect(new MappingCollector(collector, 0), continuation);
            // If the inner collect suspended, the marker must be returned unchanged so the
            // coroutine resumes later; any other result means collection finished and is reported
            // as Unit.
            return result == IntrinsicsKt.getCOROUTINE_SUSPENDED() ? result : Unit.INSTANCE;
         }
         case 1: {
            Object result = ((ChallengeStateFlow) source).collect(new MappingCollector(collector, 1), continuation);
            return result == IntrinsicsKt.getCOROUTINE_SUSPENDED() ? result : Unit.INSTANCE;
         }
         case 2: {
            Object result = ((ChallengeStateFlow) source).collect(new MappingCollector(collector, 2), continuation);
            return result == IntrinsicsKt.getCOROUTINE_SUSPENDED() ? result : Unit.INSTANCE;
         }
         case 3: {
            Object result = ((ChallengeStateFlow) source).collect(new MappingCollector(collector, 3), continuation);
            return result == IntrinsicsKt.getCOROUTINE_SUSPENDED() ? result : Unit.INSTANCE;
         }
         case 4: {
            Object result = ((ChallengeStateFlow) source).collect(new MappingCollector(collector, 4), continuation);
            return result == IntrinsicsKt.getCOROUTINE_SUSPENDED() ? result : Unit.INSTANCE;
         }
         case 5: {
            Object result = ((ChallengeStateFlow) source).collect(new MappingCollector(collector, 5), continuation);
            return result == IntrinsicsKt.getCOROUTINE_SUSPENDED() ? result : Unit.INSTANCE;
         }
         case 6: {
            Object result = ((ChallengeStateFlow) source).collect(new MappingCollector(collector, 6), continuation);
            return result == IntrinsicsKt.getCOROUTINE_SUSPENDED() ? result : Unit.INSTANCE;
         }
         case 7: {
            Object result = ((ChallengeStateFlow) source).collect(new MappingCollector(collector, 7), continuation);
            return result == IntrinsicsKt.getCOROUTINE_SUSPENDED() ? result : Unit.INSTANCE;
         }
         case 8: {
            Object result = ((ChallengeStateFlow) source).collect(new MappingCollector(collector, 8), continuation);
            return result == IntrinsicsKt.getCOROUTINE_SUSPENDED() ? result : Unit.INSTANCE;
         }
         case 9: {
            Object result = ((ChallengeStateFlow) source).collect(new MappingCollector(collector, 9), continuation);
            return result == IntrinsicsKt.getCOROUTINE_SUSPENDED() ? result : Unit.INSTANCE;
         }
         default: {
            // Example: mode 10 with source "ready" emits "ready" once and completes.
            Object result = collector.emit(source, continuation);
            return result == IntrinsicsKt.getCOROUTINE_SUSPENDED() ? result : Unit.INSTANCE;
         }
      }
   }
}
