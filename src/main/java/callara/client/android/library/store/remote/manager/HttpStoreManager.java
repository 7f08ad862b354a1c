/*
 * Turns calls on annotated interfaces into remote requests: getStore returns a Proxy whose
 * ProxyHandler reads the called method's Protocol* annotations into an HttpStoreRequest and runs
 * it. With the ProtoBuf converter, the default, the arguments are packed into a FYPB.FY_CLIENT
 * message of the kind set by ProtocolType. That message is sent by reflectively calling a method
 * on a protocol object from HttpProtocolFactory, and the reply is accepted only at error code 200.
 * With the Json converter the arguments go straight to a matching method on a protocol object from
 * the factory. Failures reach the caller as an HttpException, either mapped by HttpExceptionFilter
 * or its default one.
 */
package callara.client.android.library.store.remote.manager;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.protobuf.ByteString;

import callara.client.android.library.account.Account;
import callara.client.android.library.bean.GetVerifyCodeBean;
import callara.client.android.library.exception.HttpException;
import callara.client.android.library.exception.HttpExceptionFilter;
import callara.client.android.library.http.HttpProtocolFactory;
import callara.client.android.library.http.bean.LoginBean;
import callara.client.android.library.http.gpb.FYPB;
import callara.client.android.library.store.remote.core.CheckSmsReq;
import callara.client.android.library.store.remote.core.GetSmsReq;
import callara.client.android.library.store.remote.core.LoginReq;
import callara.client.android.library.store.remote.core.ProtocolBodyParam;
import callara.client.android.library.store.remote.core.ProtocolCheckSmsReqParam;
import callara.client.android.library.store.remote.core.ProtocolClazz;
import callara.client.android.library.store.remote.core.ProtocolConverter;
import callara.client.android.library.store.remote.core.ProtocolGetSmsReqParam;
import callara.client.android.library.store.remote.core.ProtocolHost;
import callara.client.android.library.store.remote.core.ProtocolLoginReqParam;
import callara.client.android.library.store.remote.core.ProtocolMethod;
import callara.client.android.library.store.remote.core.ProtocolParam;
import callara.client.android.library.store.remote.core.ProtocolRegisterReqParam;
import callara.client.android.library.store.remote.core.ProtocolTag;
import callara.client.android.library.store.remote.core.ProtocolType;
import callara.client.android.library.store.remote.core.RegisterReq;
import callara.client.android.utils.LogUtils;
import callara.client.android.utils.java.TypeTools;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import yourpet.client.android.corelibrary.GsonUtils;

/**
 * Holds one account for its whole lifetime, and every proxy it creates, cached or not, carries
 * that same account into its handler, so the account chosen at construction decides the session
 * key and exception mapping of all requests.
 */
public class HttpStoreManager {
    /**
     * Also used by the nested handler's static methods for all of their error logs.
     */
    private static final String TAG = "HttpStoreManager";

    /**
     * Maps an interface's fully qualified name to the proxy built for it. Only non-visitor
     * requests add entries, and nothing in this class removes them, so a cached proxy lives as
     * long as the manager.
     */
    private final Map<String, Object> mHttpProtocolCacheMap = new ConcurrentHashMap<>();

    /**
     * Assigned once in the constructor; getStore calls isVistor on it, so it must be non-null
     * before any store is requested.
     */
    private Account mAccount;

    @SuppressWarnings("unchecked")
    public synchronized  <T> T getStore(Class<T> httpStoreClazz) {
        T store = null;
        // Visitor accounts always get a fresh proxy; others share a cached one per interface
        if (!mAccount.isVistor()) {
            if (mHttpProtocolCacheMap.containsKey(httpStoreClazz.getName())) {
                store = (T) mHttpProtocolCacheMap.get(httpStoreClazz.getName());
            } else {
                // The proxy is defined in the interface's own class loader, and its handler
                // captures mAccount as it is at this moment.
                store = (T) Proxy.newProxyInstance(httpStoreClazz.getClassLoader(), new Class[] { httpStoreClazz }, new ProxyHandler<T>(mAccount));
                mHttpProtocolCacheMap.put(httpStoreClazz.getName(), store);
            }
        } else {
            store = (T) Proxy.newProxyInstance(httpStoreClazz.getClassLoader(), new Class[] { httpStoreClazz }, new ProxyHandler<T>(mAccount));
        }
        return store;
    }

    /**
     * The account passed here is shared by every proxy this manager returns, including those kept
     * in the cache.
     */
    public HttpStoreManager(Account account) {
        mAccount = account;
    }

    // Replaces null List fields of the parsed object with empty lists
    private static Object checkNullList(Object object) {
        if (object == null) {
            return object;
        }
        // getDeclaredFields covers only fields declared on the runtime class itself, so List
        // fields inherited from a superclass are left untouched.
        Field[] fields = object.getClass().getDeclaredFields();
        for (int j = 0; j < fields.length; j++) {
            try {
                Field f = fields[j];
                // Needed so that private fields can be read and written; without it f.get would
                // throw and the field would be skipped by the empty catch.
                f.setAccessible(true);
                Class<?> fClazz = f.getType();
                if (!fClazz.isPrimitive()) {
                    Object o = f.get(object);
                    if (o == null) {
                        // The check is exact type equality, so a field declared as List<String>
                        // that is null becomes an empty ArrayList, while a null field declared as
                        // ArrayList or Collection stays null.
                        if (fClazz == List.class) {
                            f.set(object, new ArrayList<Object>());
                        }
                    }
                }
            } catch (Exception e) {
            }
        }
        return object;
    }

    /**
     * Flattens the per-parameter annotations of method into one list, in declaration order. A
     * parameter with no annotation adds nothing and one with two adds both, so a position in this
     * list matches the same position in the flattened arguments only when each parameter carries
     * exactly one annotation.
     */
    private static void addAnnotation(List<Annotation> allAnnotationsList, Method method) {
        if (allAnnotationsList == null || method == null) {
            return ;
        }
        Annotation[][] annotationsArrs = method.getParameterAnnotations();
        if (annotationsArrs == null) {
            return ;
        }
        for (Annotation[] annotations : annotationsArrs) {
            if (annotations == null) {
                continue;
            }
            for (Annotation annotation : annotations) {
                allAnnotationsList.add(annotation);
            }
        }
    }

    /**
     * Flattens the invoke argument array into allArgsList, with each non-array value and each null
     * taking one slot. When a no-argument method is called, invoke receives a null array, and this
     * adds a single null entry.
     */
    private static void addParams(List<Object> allArgsList, Object args) {
        if (allArgsList == null) {
            return ;
        }
        if (args == null) {
            allArgsList.add(args);
            return ;
        }

        // Nested object arrays are expanded too, because the method calls itself on each element.
        // A String[] argument, for example, therefore contributes one entry per element, while an
        // int[] is not an Object[] and stays one entry.
        if (args instanceof Object[]) {
            Object[] objs = (Object[]) args;
            for (Object obj : objs) {
                addParams(allArgsList, obj);
            }
        } else {
            allArgsList.add(args);
        }
    }

	/**
	 * Created once per proxy; because all the request helpers are static, the only per-handler
	 * state is the account passed in by the manager.
	 */
	private static class ProxyHandler<T> implements InvocationHandler {
		private Account mAccount;

		public ProxyHandler(Account account) {
			mAccount = account;
		}

        @Override
        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            try {
                HttpStoreRequest httpStoreRequest = new HttpStoreRequest();

                parseMethodAnnotations(method, httpStoreRequest);
                // ProtocolClazz has no default in parseMethodAnnotations, so a method without it
                // always ends in the default exception below.
                if (httpStoreRequest.clazz != null) {
                    if (httpStoreRequest.converter == HttpProtocolFactory.Converter.ProtoBuf) {
                        parseProtobufParamsAnnotations(method, args, httpStoreRequest);
                        Object result = runProtoBufConverterRequest(mAccount, method, httpStoreRequest);
                        if (result != null) {
                            return result;
                        }
                    } else if (httpStoreRequest.converter == HttpProtocolFactory.Converter.Json) {
                        Object result = runJsonConverterRequest(method, args, httpStoreRequest);
                        if (result != null) {
                            return result;
                        }
                    } else {
                        LogUtils.e(TAG, "unknow converter");
                    }

                } else {
                    LogUtils.e(TAG, "clazz is null");
                }

                // Reached when a helper returned null, for example a wrong return type, an unset
                // request object, a null protocol object or a Json method that returned null, or
                // when clazz or the converter was unusable.
                throw HttpExceptionFilter.getInstance().getDefaultHttpException();

            } catch (HttpException e) {
                e.printStackTrace();
                throw e;
            } catch (Throwable e) {
                e.printStackTrace();
                throw HttpExceptionFilter.getInstance().getDefaultHttpException();
            }

        }

        /**
         * Selects the message builder from fypbType, which parseMethodAnnotations defaults to
         * Common. An unrecognised type only logs and returns null, which invoke turns into the
         * default exception.
         */
        private static Object runProtoBufConverterRequest(Account account, Method method, HttpStoreRequest httpStoreRequest) throws Exception {
            Object result = null;

            if (httpStoreRequest.fypbType == HttpProtocolFactory.FYPBType.Common) {
                result = runCommonProtoBufRequest(account, method, httpStoreRequest);
            } else if (httpStoreRequest.fypbType == HttpProtocolFactory.FYPBType.Login) {
                result = runLoginProtoBufRequest(account, method, httpStoreRequest);
            } else if (httpStoreRequest.fypbType == HttpProtocolFactory.FYPBType.Register) {
                result = runRegisterProtoBufRequest(account, method, httpStoreRequest);
            } else if (httpStoreRequest.fypbType == HttpProtocolFactory.FYPBType.GetSms) {
                result = runGetSmsProtoBufRequest(account, method, httpStoreRequest);
            } else if (httpStoreRequest.fypbType == HttpProtocolFactory.FYPBType.CheckSms) {
                result = runCheckSmsProtoBufRequest(account, method, httpStoreRequest);
            } else {
                LogUtils.e(TAG, "unknow fypbType");
            }


            return result;
        }

        /**
         * Wraps the parameters in a COMMON_REQ, sends it through the protocol class's method, and
         * on error code 200 converts the UTF-8 JSON result into the proxy method's declared return
         * type. A response with any other code is mapped to an exception by HttpExceptionFilter; a
         * missing response gives the default exception.
         */
        private static Object runCommonProtoBufRequest(Account account, Method method, HttpStoreRequest httpStoreRequest) throws Exception {
            Object result = null;

            // The client info is derived from the account's session key, so requests from
            // different accounts carry different client info.
            FYPB.CLIENT_INFO clientInfo = HttpProtocolFactory.getInstance().getClientInfo(account.getAccountSessionKey());

            FYPB.COMMON_REQ.Builder commonReqBuilder = FYPB.COMMON_REQ.newBuilder();
            // A non-empty bodyParams, from a ProtocolBodyParam argument, takes precedence over the
            // name-to-value pairs gathered from ProtocolParam arguments, which are only serialised
            // when bodyParams is null or empty.
            commonReqBuilder
                    .setClientInfo(clientInfo)
                    .setParam(ByteString.copyFromUtf8(
                            TextUtils.isEmpty(httpStoreRequest.bodyParams) ?
                                    GsonUtils.getInstance().parseIfNull(httpStoreRequest.protobufParams) :
                                    httpStoreRequest.bodyParams
                    ));

            FYPB.FY_CLIENT request = FYPB.FY_CLIENT.newBuilder().setCommonReq(commonReqBuilder).build();

            // The protocol instance is looked up by host and class, so the same interface method
            // can be routed to different hosts through ProtocolHost.
            Object protocolObject = HttpProtocolFactory.getInstance().getProtocol(httpStoreRequest.host, httpStoreRequest.clazz);
            if (protocolObject != null) {
                FYPB.FY_CLIENT response = null;
                // Prefer the (tag, request) overload, fall back to (request)
                try {
                    // The remote method name defaults to the interface method's own name unless
                    // ProtocolMethod supplies one.
                    Method requestMethod = httpStoreRequest.clazz.getMethod(
                            TextUtils.isEmpty(httpStoreRequest.methodName) ? method.getName() : httpStoreRequest.methodName,
                            String.class, FYPB.FY_CLIENT.class);
                    // A missing tag is sent as an empty string rather than null.
                    response = (FYPB.FY_CLIENT) requestMethod.invoke(protocolObject, httpStoreRequest.tag == null ? "" : httpStoreRequest.tag, request);

                } catch (NoSuchMethodException e) {
                    try {
                        Method requestMethod = httpStoreRequest.clazz.getMethod(
                                TextUtils.isEmpty(httpStoreRequest.methodName) ? method.getName() : httpStoreRequest.methodName,
                                FYPB.FY_CLIENT.class);
                        response = (FYPB.FY_CLIENT) requestMethod.invoke(protocolObject, request);
                    } catch (Exception e2) {
                        e2.printStackTrace();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (isCommonResponseOK(response)) {
                    Class<?> returnType = method.getReturnType();
                    // The declared return type is passed through TypeTools.getClass before the
                    // comparison; when it resolves to Boolean, the result body is ignored and
                    // success alone yields true.
                    if (TypeTools.getClass(returnType) == Boolean.class) {
                        result = true;
                    } else {
                        // The result bytes are read as UTF-8 JSON and parsed into the declared
                        // return type through GsonUtils.
                        result = GsonUtils.getInstance().parseIfNull(returnType, response.getCommonResp().getResult().toStringUtf8());
                        if (result == null) {
                            // When parsing gives null, an empty object is created instead. This
                            // needs an accessible no-argument constructor; otherwise newInstance
                            // throws and invoke reports the default exception.
                            result = returnType.newInstance();
                        }
                        // Null List fields in the parsed object are replaced with empty lists, so
                        // callers can iterate over them without null checks.
                        result = checkNullList(result);
                    }
                } else {
                    if (response != null) {
                        // The server's common result, including its error code, is handed to
                        // HttpExceptionFilter together with the account, and the returned
                        // exception is thrown.
                        throw HttpExceptionFilter.getInstance().filter(account, response.getCommonResp().getCommonResult());
                    } else {
                        throw HttpExceptionFilter.getInstance().getDefaultHttpException();
                    }
                }

            } else {
                // With no protocol object, result stays null, and invoke then throws the default
                // exception.
                LogUtils.e(TAG, "protocolObject is null");
            }

            return result;
        }

        /**
         * Sends a LOGIN_REQ built from the LoginReq argument. On code 200 it returns a LoginBean
         * parsed from the result, with sessionId set from the new session id in the response's
         * common result. Any declared return type other than LoginBean is logged and yields null.
         */
        private static Object runLoginProtoBufRequest(Account account, Method method, HttpStoreRequest httpStoreRequest) throws Exception {
            Object result = null;

            // loginReq is only set by an argument annotated with ProtocolLoginReqParam that holds
            // a LoginReq; without it nothing is sent.
            if (httpStoreRequest.loginReq == null) {
                LogUtils.e(TAG, "loginReq is null");
            } else {
                FYPB.CLIENT_INFO clientInfo = HttpProtocolFactory.getInstance().getClientInfo(account.getAccountSessionKey());
                FYPB.LOGIN_REQ.Builder loginReqBuilder = FYPB.LOGIN_REQ.newBuilder();
                // Null token and countryCode are replaced with empty strings, but userName and
                // passWord are passed as they are. A null in either makes the protobuf setter
                // throw, which invoke turns into the default exception.
                loginReqBuilder
                        .setClientInfo(clientInfo)
                        .setType(httpStoreRequest.loginReq.loginType)
                        .setName(httpStoreRequest.loginReq.userName)
                        .setPassword(httpStoreRequest.loginReq.passWord)
                        .setToken(httpStoreRequest.loginReq.token == null ? "" : httpStoreRequest.loginReq.token)
                        .setExpireTime(httpStoreRequest.loginReq.expireTime)
                        .setCountryCode(httpStoreRequest.loginReq.countryCode == null ? "" : httpStoreRequest.loginReq.countryCode)
                        .setParam(ByteString.copyFromUtf8(
                                TextUtils.isEmpty(httpStoreRequest.bodyParams) ?
                                        GsonUtils.getInstance().parseIfNull(httpStoreRequest.protobufParams) :
                                        httpStoreRequest.bodyParams
                        ));
                FYPB.FY_CLIENT request = FYPB.FY_CLIENT.newBuilder().setLoginReq(loginReqBuilder).build();

                Object protocolObject = HttpProtocolFactory.getInstance().getProtocol(httpStoreRequest.host, httpStoreRequest.clazz);
                if (protocolObject != null) {
                    FYPB.FY_CLIENT response = null;
                    try {
                        Method requestMethod = httpStoreRequest.clazz.getMethod(
                                TextUtils.isEmpty(httpStoreRequest.methodName) ? method.getName() : httpStoreRequest.methodName,
                                String.class, FYPB.FY_CLIENT.class);
                        response = (FYPB.FY_CLIENT) requestMethod.invoke(protocolObject, httpStoreRequest.tag == null ? "" : httpStoreRequest.tag, request);

                    } catch (NoSuchMethodException e) {
                        try {
                            Method requestMethod = httpStoreRequest.clazz.getMethod(
                                    TextUtils.isEmpty(httpStoreRequest.methodName) ? method.getName() : httpStoreRequest.methodName,
                                    FYPB.FY_CLIENT.class);
                            response = (FYPB.FY_CLIENT) requestMethod.invoke(protocolObject, request);
                        } catch (Exception e2) {
                            e2.printStackTrace();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    if (isLoginResponseOK(response)) {
                        Class<?> returnType = method.getReturnType();
                        // Only an exact LoginBean return type is accepted; the isPrimitive test
                        // can never be true for LoginBean.class.
                        if (!returnType.isPrimitive() && returnType == LoginBean.class) {
                            result = GsonUtils.getInstance().parseIfNull(LoginBean.class, response.getLoginResp().getResult().toStringUtf8());
                            if (result != null && (result instanceof LoginBean)) {
                                LoginBean loginBean = (LoginBean) result;
                                // The session id comes from the response's common result, not from
                                // the JSON result, so it overrides whatever the parsed body held
                                // for that field.
                                loginBean.sessionId = response.getLoginResp().getCommonResult().getNewSessionId();
                            } else {
                                // A result that did not parse into a LoginBean is discarded, which
                                // ends in the default exception.
                                result = null;
                            }
                        } else {
                            LogUtils.e(TAG, "returnType is error");
                        }
                    } else {
                        if (response != null) {
                            throw HttpExceptionFilter.getInstance().filter(account, response.getLoginResp().getCommonResult());
                        } else {
                            throw HttpExceptionFilter.getInstance().getDefaultHttpException();
                        }
                    }


                } else {
                    LogUtils.e(TAG, "protocolObject is null");
                }

            }

            return result;
        }

        /**
         * Works like the login request but builds a REGISTR_REQ from the RegisterReq argument,
         * adds the verify code, and reads the result and the new session id from the registration
         * reply.
         */
        private static Object runRegisterProtoBufRequest(Account account, Method method, HttpStoreRequest httpStoreRequest) throws Exception {
            Object result = null;

            if (httpStoreRequest.registerReq == null) {
                LogUtils.e(TAG, "registerReq is null");
            } else {
                FYPB.CLIENT_INFO clientInfo = HttpProtocolFactory.getInstance().getClientInfo(account.getAccountSessionKey());

                FYPB.REGISTR_REQ.Builder registerReqBuilder = FYPB.REGISTR_REQ.newBuilder();
                // Null token, verifyCode and countryCode become empty strings; userName and
                // passWord are not defaulted, so a null there makes the protobuf setter throw.
                registerReqBuilder
                        .setClientInfo(clientInfo)
                        .setType(httpStoreRequest.registerReq.registerType)
                        .setName(httpStoreRequest.registerReq.userName)
                        .setPassword(httpStoreRequest.registerReq.passWord)
                        .setToken(httpStoreRequest.registerReq.token == null ? "" : httpStoreRequest.registerReq.token)
                        .setExpireTime(httpStoreRequest.registerReq.expireTime)
                        .setVerifyCode(httpStoreRequest.registerReq.verifyCode == null ? "" : httpStoreRequest.registerReq.verifyCode)
                        .setCountryCode(httpStoreRequest.registerReq.countryCode == null ? "" : httpStoreRequest.registerReq.countryCode)
                        .setParam(ByteString.copyFromUtf8(
                                TextUtils.isEmpty(httpStoreRequest.bodyParams) ?
                                        GsonUtils.getInstance().parseIfNull(httpStoreRequest.protobufParams) :
                                        httpStoreRequest.bodyParams
                        ));

                FYPB.FY_CLIENT request = FYPB.FY_CLIENT.newBuilder().setRegistrReq(registerReqBuilder).build();

                Object protocolObject = HttpProtocolFactory.getInstance().getProtocol(httpStoreRequest.host, httpStoreRequest.clazz);
                if (protocolObject != null) {
                    FYPB.FY_CLIENT response = null;
                    try {
                        Method requestMethod = httpStoreRequest.clazz.getMethod(
                                TextUtils.isEmpty(httpStoreRequest.methodName) ? method.getName() : httpStoreRequest.methodName,
                                String.class, FYPB.FY_CLIENT.class);
                        response = (FYPB.FY_CLIENT) requestMethod.invoke(protocolObject, httpStoreRequest.tag == null ? "" : httpStoreRequest.tag, request);

                    } catch (NoSuchMethodException e) {
                        try {
                            Method requestMethod = httpStoreRequest.clazz.getMethod(
                                    TextUtils.isEmpty(httpStoreRequest.methodName) ? method.getName() : httpStoreRequest.methodName,
                                    FYPB.FY_CLIENT.class);
                            response = (FYPB.FY_CLIENT) requestMethod.invoke(protocolObject, request);
                        } catch (Exception e2) {
                            e2.printStackTrace();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    if (isRegisterResponseOK(response)) {
                        Class<?> returnType = method.getReturnType();
                        if (!returnType.isPrimitive() && returnType == LoginBean.class) {
                            result = GsonUtils.getInstance().parseIfNull(LoginBean.class, response.getRegistrResp().getResult().toStringUtf8());
                            if (result != null && (result instanceof LoginBean)) {
                                LoginBean loginBean = (LoginBean) result;
                                // As with login, sessionId is taken from the registration
                                // response's common result and replaces the parsed value.
                                loginBean.sessionId = response.getRegistrResp().getCommonResult().getNewSessionId();
                            } else {
                                result = null;
                            }
                        } else {
                            LogUtils.e(TAG, "returnType is error");
                        }
                    } else {
                        if (response != null) {
                            throw HttpExceptionFilter.getInstance().filter(account, response.getRegistrResp().getCommonResult());
                        } else {
                            throw HttpExceptionFilter.getInstance().getDefaultHttpException();
                        }
                    }


                } else {
                    LogUtils.e(TAG, "protocolObject is null");
                }

            }
            return result;
        }

        /**
         * Sends a GETSMSCODE_REQ from the GetSmsReq argument; on code 200 the result JSON is
         * parsed into a GetVerifyCodeBean, which must be the declared return type.
         */
        private static Object runGetSmsProtoBufRequest(Account account, Method method, HttpStoreRequest httpStoreRequest) throws Exception {
            Object result = null;

            if (httpStoreRequest.getSmsReq == null) {
                LogUtils.e(TAG, "getSmsReq is null");
            } else {
                FYPB.CLIENT_INFO clientInfo = HttpProtocolFactory.getInstance().getClientInfo(account.getAccountSessionKey());

                FYPB.GETSMSCODE_REQ.Builder getVerifyReqBuilder = FYPB.GETSMSCODE_REQ.newBuilder();
                // No param payload is attached and none of these values is defaulted, so
                // ProtocolParam and ProtocolBodyParam arguments have no effect here, and a null
                // countryCode or mobile makes the setter throw.
                getVerifyReqBuilder
                        .setClientInfo(clientInfo)
                        .setCountryCode(httpStoreRequest.getSmsReq.countryCode)
                        .setMobile(httpStoreRequest.getSmsReq.mobile)
                        .setType(httpStoreRequest.getSmsReq.type);

                FYPB.FY_CLIENT request = FYPB.FY_CLIENT.newBuilder().setGetSmsReq(getVerifyReqBuilder).build();

                Object protocolObject = HttpProtocolFactory.getInstance().getProtocol(httpStoreRequest.host, httpStoreRequest.clazz);
                if (protocolObject != null) {
                    FYPB.FY_CLIENT response = null;
                    try {
                        Method requestMethod = httpStoreRequest.clazz.getMethod(
                                TextUtils.isEmpty(httpStoreRequest.methodName) ? method.getName() : httpStoreRequest.methodName,
                                String.class, FYPB.FY_CLIENT.class);
                        response = (FYPB.FY_CLIENT) requestMethod.invoke(protocolObject, httpStoreRequest.tag == null ? "" : httpStoreRequest.tag, request);

                    } catch (NoSuchMethodException e) {
                        try {
                            Method requestMethod = httpStoreRequest.clazz.getMethod(
                                    TextUtils.isEmpty(httpStoreRequest.methodName) ? method.getName() : httpStoreRequest.methodName,
                                    FYPB.FY_CLIENT.class);
                            response = (FYPB.FY_CLIENT) requestMethod.invoke(protocolObject, request);
                        } catch (Exception e2) {
                            e2.printStackTrace();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    if (isGetSmsResponseOK(response)) {
                        Class<?> returnType = method.getReturnType();
                        if (!returnType.isPrimitive() && returnType == GetVerifyCodeBean.class) {
                            // Null lists are not filled in here, and a result that parses to null
                            // ends in the default exception.
                            result = GsonUtils.getInstance().parseIfNull(GetVerifyCodeBean.class, response.getGetSmsResp().getResult().toStringUtf8());
                        } else {
                            LogUtils.e(TAG, "returnType is error");
                        }
                    } else {
                        if (response != null) {
                            throw HttpExceptionFilter.getInstance().filter(account, response.getGetSmsResp().getCommonResult());
                        } else {
                            throw HttpExceptionFilter.getInstance().getDefaultHttpException();
                        }
                    }


                } else {
                    LogUtils.e(TAG, "protocolObject is null");
                }

            }
            return result;
        }

        /**
         * Sends a CHECKSMSCODE_REQ carrying the verify code from the CheckSmsReq argument; success
         * yields true when the declared return type resolves to Boolean.
         */
        private static Object runCheckSmsProtoBufRequest(Account account, Method method, HttpStoreRequest httpStoreRequest) throws Exception {
            Object result = null;

            if (httpStoreRequest.checkSmsReq == null) {
                LogUtils.e(TAG, "checkSmsReq is null");
            } else {
                FYPB.CLIENT_INFO clientInfo = HttpProtocolFactory.getInstance().getClientInfo(account.getAccountSessionKey());

                FYPB.CHECKSMSCODE_REQ.Builder checkVerifyReqBuilder = FYPB.CHECKSMSCODE_REQ.newBuilder();
                // None of these fields is defaulted, so a null countryCode, mobile or verifyCode
                // makes the protobuf setter throw.
                checkVerifyReqBuilder
                        .setClientInfo(clientInfo)
                        .setCountryCode(httpStoreRequest.checkSmsReq.countryCode)
                        .setMobile(httpStoreRequest.checkSmsReq.mobile)
                        .setType(httpStoreRequest.checkSmsReq.type)
                        .setVerifyCode(httpStoreRequest.checkSmsReq.verifyCode);

                FYPB.FY_CLIENT request = FYPB.FY_CLIENT.newBuilder().setCheckSmsReq(checkVerifyReqBuilder).build();

                Object protocolObject = HttpProtocolFactory.getInstance().getProtocol(httpStoreRequest.host, httpStoreRequest.clazz);
                if (protocolObject != null) {
                    FYPB.FY_CLIENT response = null;
                    try {
                        Method requestMethod = httpStoreRequest.clazz.getMethod(
                                TextUtils.isEmpty(httpStoreRequest.methodName) ? method.getName() : httpStoreRequest.methodName,
                                String.class, FYPB.FY_CLIENT.class);
                        response = (FYPB.FY_CLIENT) requestMethod.invoke(protocolObject, httpStoreRequest.tag == null ? "" : httpStoreRequest.tag, request);

                    } catch (NoSuchMethodException e) {
                        try {
                            Method requestMethod = httpStoreRequest.clazz.getMethod(
                                    TextUtils.isEmpty(httpStoreRequest.methodName) ? method.getName() : httpStoreRequest.methodName,
                                    FYPB.FY_CLIENT.class);
                            response = (FYPB.FY_CLIENT) requestMethod.invoke(protocolObject, request);
                        } catch (Exception e2) {
                            e2.printStackTrace();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    if (isCheckSmsResponseOK(response)) {
                        Class<?> returnType = method.getReturnType();
                        if (TypeTools.getClass(returnType) == Boolean.class) {
                            result = true;
                        } else {
                            // A non-Boolean return type leaves result null, so even a successful
                            // check ends in the default exception.
                            LogUtils.e(TAG, "returnType is error");
                        }
                    } else {
                        if (response != null) {
                            throw HttpExceptionFilter.getInstance().filter(account, response.getCheckSmsResp().getCommonResult());
                        } else {
                            throw HttpExceptionFilter.getInstance().getDefaultHttpException();
                        }
                    }


                } else {
                    LogUtils.e(TAG, "protocolObject is null");
                }

            }
            return result;
        }

		/**
		 * Calls the protocol method directly with the proxy's raw arguments; parameter annotations
		 * are not read on this path. The chosen method's return value is handed back unchanged,
		 * with no response-code check.
		 */
		private static Object runJsonConverterRequest(Method method, Object[] requestParams, HttpStoreRequest httpStoreRequest) throws Exception {
            // A no-argument call arrives with a null array; an empty one lets the length
            // comparisons below work.
            if (requestParams == null) {
                requestParams = new Object[0];
            }

            // Unlike the ProtoBuf path, a new protocol object is requested from the factory on
            // every call.
            Object protocolObject = HttpProtocolFactory.getInstance().newJsonConverterProtocol(httpStoreRequest.host, httpStoreRequest.clazz);
            if (protocolObject != null) {
                Object response = null;
                Method finedMethod = null;
                // getMethods includes inherited public methods, so overloads from supertypes are
                // candidates as well.
                Method[] methods = httpStoreRequest.clazz.getMethods();
                String finedMethodName = TextUtils.isEmpty(httpStoreRequest.methodName) ? method.getName() : httpStoreRequest.methodName;
                // Pick a same-named method whose parameter types match the given arguments
                for (Method currentMethod : methods) {
                    if (!currentMethod.getName().equals(finedMethodName)) {
                        continue;
                    }

                    // A name match is chosen tentatively and cleared again below when its
                    // parameters do not fit.
                    finedMethod = currentMethod;
                    Class<?>[] methodParamClazzes = currentMethod.getParameterTypes();
                    // A method with no parameters is accepted at once only when no arguments were
                    // given.
                    if ((methodParamClazzes == null || methodParamClazzes.length == 0) && requestParams.length == 0) {
                        break;
                    }

                    if (methodParamClazzes != null && methodParamClazzes.length == requestParams.length) {
                        for (int i = 0; i < methodParamClazzes.length; i++) {
                            Class<?> pCls = TypeTools.getClass(methodParamClazzes[i]);
                            Class<?> rCls = TypeTools.getClass(requestParams[i]);
                            // Each parameter type and argument class is passed through
                            // TypeTools.getClass first; a pair is accepted when the classes are
                            // equal or the argument's class is assignable to the parameter's. With
                            // the argument "a", for example, a parameter of type CharSequence
                            // matches, while a parameter of type Integer rejects the candidate. An
                            // argument whose class resolves to null rejects it as well.
                            if (pCls != rCls && (rCls == null || !pCls.isAssignableFrom(rCls))) {
                                finedMethod = null;
                                break;
                            }
                        }
                    } else {
                        // A different parameter count rejects the candidate, and the search moves
                        // on to the next method with that name.
                        finedMethod = null;
                    }
                    if (finedMethod != null) {
                        break;
                    }
                }

                if (finedMethod != null) {
                    try {
                        if (requestParams.length == 0) {
                            response = finedMethod.invoke(protocolObject);
                        } else {
                            response = finedMethod.invoke(protocolObject, requestParams);
                        }
                        // Returned even when null; invoke then treats a null value as a failure
                        // and throws the default exception.
                        return response;
                    } catch (Exception e) {
                        // Invocation failures are only printed, so the method falls through to
                        // return null.
                        e.printStackTrace();
                    }
                } else {
                    // No compatible method is an immediate default exception, without the log line
                    // used for other failures.
                    throw HttpExceptionFilter.getInstance().getDefaultHttpException();
                }
            } else {
                LogUtils.e(TAG, "protocolObject is null");
            }
            return null;
        }

		/**
		 * Protobuf getters return a default instance when a sub-message is unset, whose error code
		 * reads as 0, so a reply of another kind never counts as success here.
		 */
		private static boolean isCommonResponseOK(FYPB.FY_CLIENT response) {
            return response != null && response.getCommonResp().getCommonResult().getErrCode() == 200;
        }

		/**
		 * Same test as the common check, applied to the login reply.
		 */
		private static boolean isLoginResponseOK(FYPB.FY_CLIENT response) {
            return response != null && response.getLoginResp().getCommonResult().getErrCode() == 200;
        }

        /**
         * Same test as the common check, applied to the registration reply.
         */
        private static boolean isRegisterResponseOK(FYPB.FY_CLIENT response) {
            return response != null && response.getRegistrResp().getCommonResult().getErrCode() == 200;
        }

        /**
         * Same test as the common check, applied to the get-SMS reply.
         */
        private static boolean isGetSmsResponseOK(FYPB.FY_CLIENT response) {
            return response != null && response.getGetSmsResp().getCommonResult().getErrCode() == 200;
        }

        /**
         * Same test as the common check, applied to the check-SMS reply.
         */
        private static boolean isCheckSmsResponseOK(FYPB.FY_CLIENT response) {
            return response != null && response.getCheckSmsResp().getCommonResult().getErrCode() == 200;
        }

        /**
         * Pairs the i-th flattened parameter annotation with the i-th flattened argument and
         * copies each value into the matching HttpStoreRequest field. If there are more
         * annotations than arguments, allArgs.get throws, and invoke reports the default
         * exception. When the same annotation appears on several parameters, the later argument
         * overwrites the earlier one, except for ProtocolParam, which stores each value under its
         * own name.
         */
        private static void parseProtobufParamsAnnotations(Method method, Object args, HttpStoreRequest httpStoreRequest) {
            List<Object> allArgs = new ArrayList<>();
            List<Annotation> allAnnotations = new ArrayList<>();

            // Both lists are flattened separately, so their indexes agree only under the
            // one-annotation-per-parameter rule described at addAnnotation.
            addParams(allArgs, args);
            addAnnotation(allAnnotations, method);

            for (int i = 0; i < allAnnotations.size(); i++) {
                Annotation annotation = allAnnotations.get(i);

                Class<? extends Annotation> annotationType = annotation.annotationType();
                if (annotationType == ProtocolTag.class) {
                    Object param = allArgs.get(i);
                    // A tag argument that is null or not a String is ignored, leaving any earlier
                    // tag in place.
                    if (param != null && (param instanceof String)) {
                        httpStoreRequest.tag = param.toString();
                    }
                } else if (annotationType == ProtocolParam.class) {
                    Object param = allArgs.get(i);

                    if (param != null) {
                        boolean isPut = false;
                        // With autoFilter, Integer 5 is stored, Integer 0 or Long -3 is dropped,
                        // and a Float NaN is dropped because NaN > 0 is false. Without autoFilter
                        // every non-null value is stored.
                        boolean autoFilter = ((ProtocolParam) annotation).autoFilter();
                        // With autoFilter, non-positive numbers are left out
                        if (!autoFilter) {
                            isPut = true;
                        } else {
                            Class<?> paramClass = TypeTools.getClass(param);
                            if (paramClass == Short.class) {
                                Short s = (Short) param;
                                if (s.shortValue() > 0) {
                                    isPut = true;
                                }
                            } else if (paramClass == Integer.class) {
                                Integer v = (Integer) param;
                                if (v.intValue() > 0) {
                                    isPut = true;
                                }
                            } else if (paramClass == Long.class) {
                                Long v = (Long) param;
                                if (v.longValue() > 0) {
                                    isPut = true;
                                }
                            } else if (paramClass == Float.class) {
                                Float v = (Float) param;
                                if (v.floatValue() > 0) {
                                    isPut = true;
                                }
                            } else if (paramClass == Double.class) {
                                Double v = (Double) param;
                                if (v.doubleValue() > 0) {
                                    isPut = true;
                                }
                            } else {
                                // Types not listed, such as String, Byte or a bean, are always
                                // kept, even an empty string.
                                isPut = true;
                            }
                        }
                        if (isPut) {
                            // The value is stored under the annotation's name; these pairs form
                            // the JSON param only when bodyParams ends up empty.
                            httpStoreRequest.protobufParams.put(((ProtocolParam) annotation).name(), param);
                        }

                    }
                } else if (annotationType == ProtocolLoginReqParam.class) {
                    Object param = allArgs.get(i);

                    // Only a LoginReq instance is taken; any other value is ignored, and
                    // runLoginProtoBufRequest then logs and sends nothing.
                    if (param != null && (param instanceof LoginReq)) {
                        httpStoreRequest.loginReq = (LoginReq) param;
                    }
                } else if (annotationType == ProtocolRegisterReqParam.class) {
                    Object param = allArgs.get(i);

                    // Only a RegisterReq instance is taken; any other value leaves registerReq
                    // unset.
                    if (param != null && (param instanceof RegisterReq)) {
                        httpStoreRequest.registerReq = (RegisterReq) param;
                    }
                } else if (annotationType == ProtocolGetSmsReqParam.class) {
                    Object param = allArgs.get(i);

                    // Only a GetSmsReq instance is taken; any other value leaves getSmsReq unset.
                    if (param != null && (param instanceof GetSmsReq)) {
                        httpStoreRequest.getSmsReq = (GetSmsReq) param;
                    }
                } else if (annotationType == ProtocolCheckSmsReqParam.class) {
                    Object param = allArgs.get(i);

                    // Only a CheckSmsReq instance is taken; any other value leaves checkSmsReq
                    // unset.
                    if (param != null && (param instanceof CheckSmsReq)) {
                        httpStoreRequest.checkSmsReq = (CheckSmsReq) param;
                    }
                } else if (annotationType == ProtocolBodyParam.class) {
                    Object param = allArgs.get(i);

                    if (param != null) {
                        // A String body is used verbatim, assumed to be ready-made JSON.
                        if (param instanceof String) {
                            httpStoreRequest.bodyParams = param.toString();
                        } else {
                            try {
                                // Only fields marked with Gson's Expose annotation are written,
                                // and null values are written as JSON null rather than omitted.
                                Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().serializeNulls().create();
                                httpStoreRequest.bodyParams = gson.toJson(param);
                            } catch (Exception e) {
                                // On a serialisation failure bodyParams is cleared, so the request
                                // falls back to the ProtocolParam pairs.
                                httpStoreRequest.bodyParams = null;
                            }
                        }
                    }
                }
            }
        }

        /**
         * Copies the host, protocol class, message type, converter and remote method name from the
         * method's annotations, then fills defaults for the host, converter and message type.
         * Unrecognised annotations are ignored.
         */
        private static void parseMethodAnnotations(Method method, HttpStoreRequest httpStoreRequest) {
            Annotation[] annotations = method.getAnnotations();
            if (annotations != null) {
                for (int i = 0; i < annotations.length; i++) {
                    Annotation annotation = annotations[i];

                    Class<? extends Annotation> annotationType = annotation.annotationType();
                    if (annotationType == ProtocolHost.class) {
                        httpStoreRequest.host = ((ProtocolHost) annotation).value();
                    } else if (annotationType == ProtocolClazz.class) {
                        httpStoreRequest.clazz = ((ProtocolClazz) annotation).value();
                    } else if (annotationType == ProtocolType.class) {
                        httpStoreRequest.fypbType = ((ProtocolType) annotation).value();
                    } else if (annotationType == ProtocolConverter.class) {
                        httpStoreRequest.converter = ((ProtocolConverter) annotation).value();
                    } else if (annotationType == ProtocolMethod.class) {
                        httpStoreRequest.methodName = ((ProtocolMethod) annotation).value();
                    }
                }
            } else {
                LogUtils.e(TAG, "annotations is null");
            }

            // Defaults are applied only after the loop, so an explicit annotation always takes
            // precedence; there is no default for clazz or methodName.
            if (httpStoreRequest.host == null) {
                httpStoreRequest.host = HttpProtocolFactory.Host.Biz;
            }
            if (httpStoreRequest.converter == null) {
                httpStoreRequest.converter = HttpProtocolFactory.Converter.ProtoBuf;
            }
            if (httpStoreRequest.fypbType == null) {
                httpStoreRequest.fypbType = HttpProtocolFactory.FYPBType.Common;
            }
        }
	}
}
