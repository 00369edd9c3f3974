package support.aspect.lang;

/**
 * The join point type of the support.aspect names: AspectJ's JoinPoint (its StaticPart is
 * reached as JoinPoint.StaticPart).
 */
public interface JoinPoint extends org.aspectj.lang.JoinPoint {
}
