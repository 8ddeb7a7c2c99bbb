package reflection;

import lambdas.NoArgLambda;

/**
 * A property read without a receiver, also usable as a no-argument lambda.
 */
public interface ValueProperty extends CallableProperty, NoArgLambda {
    Object get();

    Object getDelegate();

    ValueProperty.Getter getGetter();

    public interface Getter extends CallableProperty.Accessor, NoArgLambda {
    }
}
