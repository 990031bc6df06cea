/*
 * Extends the default runner in two steps. findInterceptors appends ExitInterceptor to
 * Robolectric's own list, and createClassLoaderConfig adds SDKManager to the instrumented classes
 * so that its call sites get rewritten.
 */
package run;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.internal.bytecode.Interceptor;
import org.robolectric.internal.bytecode.MethodRef;
import org.robolectric.internal.bytecode.MethodSignature;
import org.robolectric.util.Function;

import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Robolectric leaves System.exit alone, so SDKManager.exitGame would end the test JVM: this runner
 * turns SDKManager's System.exit calls into a SecurityException naming the status.
 */
public class ExitInterceptingRunner extends RobolectricTestRunner {
    public ExitInterceptingRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    /** The sandbox builds it again from its class: public, with a no-argument constructor. */
    public static class ExitInterceptor extends Interceptor {
        public ExitInterceptor() {
            // The MethodRef names the call that gets redirected: System.exit.
            super(new MethodRef(System.class, "exit"));
        }

        public static void exit(int status) {
            // Throwing unwinds the caller, so a test can catch the exception and read the status,
            // for example "System.exit(0)".
            throw new SecurityException("System.exit(" + status + ")");
        }

        @Override
        public Function<Object, Object> handle(MethodSignature methodSignature) {
            // This path is used when the call is dispatched through handle. params[0] holds the
            // boxed status and is passed on; the null return is never reached because exit always
            // throws.
            return (theClass, value, params) -> {
                exit((Integer) params[0]);
                return null;
            };
        }

        @Override
        public MethodHandle getMethodHandle(String methodName, MethodType type) throws NoSuchMethodException, IllegalAccessException {
            // This path is used when call sites are bound through method handles. It returns a
            // handle to the static exit with the requested type.
            return MethodHandles.lookup().findStatic(ExitInterceptor.class, "exit", type);
        }
    }

    @Override
    protected Collection<Interceptor> findInterceptors() {
        // The default list is copied so that Robolectric's own interceptors stay in place.
        List<Interceptor> interceptors = new ArrayList<>(super.findInterceptors());
        interceptors.add(new ExitInterceptor());
        return interceptors;
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        // Only SDKManager is added, so System.exit calls from other classes are not redirected.
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .addInstrumentedClass("com.lorbetia.egret.base.SDKManager")
                .build();
    }
}
