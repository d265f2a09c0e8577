package app.aspect;

import android.util.Log;

import org.aspectj.lang.JoinPoint;

/**
 * Tracing aspect. Its advice is woven by hand into the traced methods, before they run; each
 * advice logs the signature of the method.
 */
public class ActivityTracer {

    public static final String TAG = "ActivityTracer";

    public static ActivityTracer instance = new ActivityTracer();

    public static ActivityTracer aspectOf() {
        return instance;
    }

    public void onActivityCreate(JoinPoint joinPoint) {
        Log.d(TAG, "onActivityCreate: " + joinPoint.getSignature());
    }

    public void beforeOnCreate(JoinPoint joinPoint) {
        Log.d(TAG, "beforeOnCreate: " + joinPoint.getSignature());
    }

    public void beforeMethodExecution(JoinPoint joinPoint) {
        Log.d(TAG, "beforeMethodExecution: " + joinPoint.getSignature());
    }

    public void onCreateAdvice(JoinPoint joinPoint) {
        Log.d(TAG, "onCreateAdvice: " + joinPoint.getSignature());
    }
}
