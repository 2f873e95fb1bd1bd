/*
 * Holds suspension state for ChatViewModelAction.perform: on resume invokeSuspend saves the
 * result, sets the sign bit of label, and calls perform again on the owner, passing itself.
 */
package app.chat.ui2;

import app.coroutines.Continuation;
import app.coroutines.internal.ContinuationImpl;

public final class ResumingContinuation extends ContinuationImpl {
   public ChatViewModelAction action;
   public Object result;
   public int label;
   public final ChatViewModelAction owner;

   public ResumingContinuation(ChatViewModelAction owner, Continuation completion) {
      super(completion);
      this.owner = owner;
   }

   @Override
   public final Object invokeSuspend(Object result) {
      this.result = result;
      this.label |= Integer.MIN_VALUE;
      return this.owner.perform(null, this);
   }
}
