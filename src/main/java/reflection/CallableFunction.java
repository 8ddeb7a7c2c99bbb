package reflection;

import functional.FunctionType;

/**
 * A callable with function modifiers. isSuspend is restated from KCallable.
 */
public interface CallableFunction extends KCallable, FunctionType {
    boolean isExternal();

    boolean isInfix();

    boolean isInline();

    boolean isOperator();

    @Override
    boolean isSuspend();
}
