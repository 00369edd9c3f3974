package support.aspect.runtime.reflect;

import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.Signature;
import org.aspectj.lang.reflect.MethodSignature;
import org.aspectj.lang.reflect.SourceLocation;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.reflect.Factory;

import support.aspect.lang.JoinPoint;
import support.aspect.lang.JoinPointResult;

/**
 * AspectJ's Factory under the support.aspect names; the join points it makes are AspectJ's,
 * seen through {@link JoinPointResult}.
 */
public class JoinPointFactory {

    private final Factory _factory;

    public JoinPointFactory(String filename, Class lexicalClass) {
        _factory = new Factory(filename, lexicalClass);
    }

    public JoinPoint.StaticPart createStaticPart(String kind, Signature signature, int line) {
        return _factory.makeSJP(kind, signature, line);
    }

    public MethodSignature createMethodSignature(String modifiers, String methodName, String declaringType,
                                                 String paramTypes, String paramNames, String exceptionTypes,
                                                 String returnType) {
        return _factory.makeMethodSig(modifiers, methodName, declaringType, paramTypes, paramNames, exceptionTypes, returnType);
    }

    public static JoinPointResult makeJoinPoint(JoinPoint.StaticPart staticPart, Object thisObject, Object target) {
        return new Result((ProceedingJoinPoint) Factory.makeJP(staticPart, thisObject, target));
    }

    public static JoinPointResult makeJoinPointWithArg(JoinPoint.StaticPart staticPart, Object thisObject,
                                                       Object target, Object arg) {
        return new Result((ProceedingJoinPoint) Factory.makeJP(staticPart, thisObject, target, arg));
    }

    /**
     * Passes every call to the AspectJ join point it wraps.
     */
    static final class Result implements JoinPointResult {

        private final ProceedingJoinPoint _joinPoint;

        Result(ProceedingJoinPoint joinPoint) {
            _joinPoint = joinPoint;
        }

        @Override
        public void set$AroundClosure(AroundClosure closure) {
            _joinPoint.set$AroundClosure(closure);
        }

        @Override
        public void stack$AroundClosure(AroundClosure closure) {
            _joinPoint.stack$AroundClosure(closure);
        }

        @Override
        public Object proceed() throws Throwable {
            return _joinPoint.proceed();
        }

        @Override
        public Object proceed(Object[] args) throws Throwable {
            return _joinPoint.proceed(args);
        }

        @Override
        public String toShortString() {
            return _joinPoint.toShortString();
        }

        @Override
        public String toLongString() {
            return _joinPoint.toLongString();
        }

        @Override
        public Object getThis() {
            return _joinPoint.getThis();
        }

        @Override
        public Object getTarget() {
            return _joinPoint.getTarget();
        }

        @Override
        public Object[] getArgs() {
            return _joinPoint.getArgs();
        }

        @Override
        public Signature getSignature() {
            return _joinPoint.getSignature();
        }

        @Override
        public SourceLocation getSourceLocation() {
            return _joinPoint.getSourceLocation();
        }

        @Override
        public String getKind() {
            return _joinPoint.getKind();
        }

        @Override
        public StaticPart getStaticPart() {
            return _joinPoint.getStaticPart();
        }

        @Override
        public String toString() {
            return _joinPoint.toString();
        }
    }
}
