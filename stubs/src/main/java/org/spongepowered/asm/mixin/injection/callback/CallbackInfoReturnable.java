// Stand-in for Mixin: only what ZalraLor calls.
package org.spongepowered.asm.mixin.injection.callback;

/** Carries the value an injector sets in place of the method's own result. */
public final class CallbackInfoReturnable<R> {
    private R returnValue;
    private boolean cancelled;

    public void setReturnValue(R returnValue) {
        this.returnValue = returnValue;
        this.cancelled = true;
    }

    public R getReturnValue() {
        return returnValue;
    }

    public boolean isCancelled() {
        return cancelled;
    }
}
