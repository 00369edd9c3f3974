package support.aspect.runtime.internal;

import support.aspect.lang.JoinPointResult;

/**
 * AspectJ's AroundClosure under the support.aspect names. The last element of the state is the
 * join point made by support.aspect.runtime.reflect.JoinPointFactory.
 */
public abstract class AroundClosure extends org.aspectj.runtime.internal.AroundClosure {

    public AroundClosure(Object[] state) {
        super(state);
    }

    /**
     * Links this closure to the join point in its state, so that proceeding runs {@link #run}.
     */
    public JoinPointResult link(int flags) {
        return (JoinPointResult) linkClosureAndJoinPoint(flags);
    }
}
