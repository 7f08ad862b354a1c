/*
 * The Builder collects the endpoint, client, converter and optional parts, and build() checks the
 * three required ones. create() wraps a service interface in a dynamic Proxy that sends every
 * method not declared by Object through invokeRequest. That method reads the @POST path and the
 * parameter annotations, collects headers from the interceptor, builds the body, runs the Client,
 * checks the status and converts the response to the method's generic return type. Each failure is
 * wrapped as a RetrofitError and passed through handle(), so callers get either that error or what
 * the ErrorHandler made of it.
 */
package callara.client.android.retrofit;

import android.util.Log;

import callara.client.android.retrofit.client.Client;
import callara.client.android.retrofit.client.Header;
import callara.client.android.retrofit.client.Request;
import callara.client.android.retrofit.client.Response;
import callara.client.android.retrofit.converter.ConversionException;
import callara.client.android.retrofit.converter.Converter;
import callara.client.android.retrofit.http.Body;
import callara.client.android.retrofit.http.Field;
import callara.client.android.retrofit.http.POST;
import callara.client.android.retrofit.http.Tag;
import callara.client.android.retrofit.mime.TypedByteArray;
import callara.client.android.retrofit.mime.TypedOutput;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

/**
 * Turns an interface of annotated methods into HTTP calls. Every method is synchronous: it runs
 * on the caller's thread, sends its @Body through the converter to endpoint + @POST path, tagged
 * with its @Tag, and returns the converted response body. Failures go through the ErrorHandler.
 */
public class RestAdapter {
    private static final String TAG = "RestAdapter";

    public enum LogLevel {
        /** No logging. */
        NONE,
        /** Request line and response status. */
        BASIC
    }

    private final String mEndpoint;
    private final Client mClient;
    /** Kept with the adapter; its protocol methods are synchronous and run on the caller's thread. */
    private final Executor mHttpExecutor;
    private final Executor mCallbackExecutor;
    private final ErrorHandler mErrorHandler;
    private final Converter mConverter;
    private final RequestInterceptor mRequestInterceptor;
    private final LogLevel mLogLevel;

    private RestAdapter(Builder builder) {
        mEndpoint = builder.mEndpoint;
        mClient = builder.mClient;
        mHttpExecutor = builder.mHttpExecutor;
        mCallbackExecutor = builder.mCallbackExecutor;
        mErrorHandler = builder.mErrorHandler;
        mConverter = builder.mConverter;
        mRequestInterceptor = builder.mRequestInterceptor;
        mLogLevel = builder.mLogLevel;
    }

    @SuppressWarnings("unchecked")
    public <T> T create(final Class<T> service) {
        // A Proxy can implement only interfaces, so a class is rejected here with a clear message.
        if (!service.isInterface()) {
            throw new IllegalArgumentException("Only interface endpoint definitions are supported.");
        }
        return (T) Proxy.newProxyInstance(service.getClassLoader(), new Class<?>[]{service}, new InvocationHandler() {
            @Override
            public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                // toString, equals and hashCode run on the handler object itself and never become
                // requests.
                if (method.getDeclaringClass() == Object.class) {
                    return method.invoke(this, args);
                }
                return invokeRequest(method, args);
            }
        });
    }

    private Object invokeRequest(Method method, Object[] args) throws Throwable {
        POST post = method.getAnnotation(POST.class);
        // This is checked on each call, not in create(), so a method without the annotation fails
        // only when invoked. The exception is thrown before the try block and never reaches the
        // ErrorHandler.
        if (post == null) {
            throw new IllegalArgumentException(method.getName() + " has no HTTP method annotation");
        }
        // Plain string concatenation: an endpoint ending in "/api" plus the path "/login" gives
        // ".../api/login", so exactly one side must supply the slash.
        String url = mEndpoint + post.value();
        try {
            Object body = null;
            String tag = null;
            StringBuilder form = new StringBuilder();
            Annotation[][] parameterAnnotations = method.getParameterAnnotations();
            // args is indexed by parameter position. A method without parameters has an empty
            // annotation array, so args is never read.
            for (int i = 0; i < parameterAnnotations.length; i++) {
                for (Annotation annotation : parameterAnnotations[i]) {
                    if (annotation instanceof Body) {
                        body = args[i];
                    } else if (annotation instanceof Tag && args[i] != null && args[i].toString().length() > 0) {
                        tag = args[i].toString();
                    } else if (annotation instanceof Field && args[i] != null) {
                        // Fields are form-encoded as name=value pairs joined by '&'. For example,
                        // @Field("a") "x y" and @Field("b") "1" give "a=x+y&b=1". Null arguments
                        // are left out.
                        form.append(form.length() == 0 ? "" : "&").append(URLEncoder.encode(((Field) annotation).value(), "UTF-8"))
                                .append('=').append(URLEncoder.encode(args[i].toString(), "UTF-8"));
                    }
                }
            }
            // A new list is built for every call, so headers from one request never carry over to
            // the next.
            final List<Header> headers = new ArrayList<>();
            if (mRequestInterceptor != null) {
                mRequestInterceptor.intercept(new RequestInterceptor.RequestFacade() {
                    @Override
                    public void addHeader(String name, String value) {
                        headers.add(new Header(name, value));
                    }
                });
            }
            // A @Body takes precedence and any form fields are then dropped. With neither, the
            // request is sent without a body.
            TypedOutput typedBody = body != null ? mConverter.toBody(body) : form.length() == 0 ? null
                    : new TypedByteArray("application/x-www-form-urlencoded; charset=UTF-8", form.toString().getBytes("UTF-8"));
            if (mLogLevel == LogLevel.BASIC) {
                Log.d(TAG, "---> POST " + url);
            }
            Response response;
            try {
                response = mClient.execute(new Request("POST", url, headers, typedBody, tag));
            } catch (IOException e) {
                throw RetrofitError.networkError(url, e);
            }
            if (mLogLevel == LogLevel.BASIC) {
                Log.d(TAG, "<--- " + response.getStatus() + " " + url);
            }
            // Any status outside 200 to 299, such as 304 or 500, and a 2xx response without a body
            // are reported as HTTP errors before conversion is tried.
            if (response.getStatus() < 200 || response.getStatus() >= 300 || response.getBody() == null) {
                throw RetrofitError.httpError(url, response);
            }
            try {
                return mConverter.fromBody(response.getBody(), method.getGenericReturnType());
            } catch (ConversionException e) {
                throw RetrofitError.conversionError(url, response, e);
            } finally {
                try {
                    response.getBody().in().close();
                } catch (IOException ignored) {
                }
            }
        } catch (RetrofitError e) {
            throw handle(e);
        } catch (RuntimeException e) {
            // Any other runtime failure, for example from the converter or the interceptor, is
            // wrapped as UNEXPECTED with the request URL.
            throw handle(RetrofitError.unexpectedError(url, e));
        }
    }

    private Throwable handle(RetrofitError error) {
        // Without a handler the error is returned unchanged; a handler returning null also falls
        // back to it.
        Throwable throwable = mErrorHandler == null ? error : mErrorHandler.handleError(error);
        return throwable == null ? error : throwable;
    }

    public static class Builder {
        private String mEndpoint;
        private Client mClient;
        private Executor mHttpExecutor;
        private Executor mCallbackExecutor;
        private ErrorHandler mErrorHandler;
        private Converter mConverter;
        private RequestInterceptor mRequestInterceptor;
        /**
         * Defaults to NONE, so nothing is logged unless setLogLevel is called.
         */
        private LogLevel mLogLevel = LogLevel.NONE;

        public Builder setEndpoint(String endpoint) {
            mEndpoint = endpoint;
            return this;
        }

        public Builder setClient(Client client) {
            mClient = client;
            return this;
        }

        public Builder setExecutors(Executor httpExecutor, Executor callbackExecutor) {
            mHttpExecutor = httpExecutor;
            mCallbackExecutor = callbackExecutor;
            return this;
        }

        public Builder setErrorHandler(ErrorHandler errorHandler) {
            mErrorHandler = errorHandler;
            return this;
        }

        public Builder setConverter(Converter converter) {
            mConverter = converter;
            return this;
        }

        public Builder setRequestInterceptor(RequestInterceptor requestInterceptor) {
            mRequestInterceptor = requestInterceptor;
            return this;
        }

        public Builder setLogLevel(LogLevel logLevel) {
            mLogLevel = logLevel;
            return this;
        }

        public RestAdapter build() {
            // Only these three are required; the interceptor, error handler and executors may stay
            // null.
            if (mEndpoint == null || mClient == null || mConverter == null) {
                throw new IllegalArgumentException("Endpoint, client and converter are required.");
            }
            return new RestAdapter(this);
        }
    }
}
