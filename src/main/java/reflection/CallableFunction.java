/*
 * Describes a reflected function: a KCallable that is also a kotlin Function, with flags for
 * external, infix, inline, operator and suspend.
 */
package reflection;

import kotlin.Function;

public interface CallableFunction extends KCallable, Function {
    boolean isExternal();

    boolean isInfix();

    boolean isInline();

    boolean isOperator();

    @Override
    boolean isSuspend();
}
