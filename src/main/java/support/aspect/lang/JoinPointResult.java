package support.aspect.lang;

import org.aspectj.lang.ProceedingJoinPoint;

/**
 * A join point that can proceed: AspectJ's ProceedingJoinPoint under the support.aspect names.
 */
public interface JoinPointResult extends JoinPoint, ProceedingJoinPoint {
}
