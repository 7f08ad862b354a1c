/*
 * Package-private and without methods, so only code in the manager package fills and reads it;
 * every field except protobufParams starts null and stays null unless that code sets it.
 */
package callara.client.android.library.store.remote.manager;

import callara.client.android.library.http.HttpProtocolFactory;
import callara.client.android.library.store.remote.core.CheckSmsReq;
import callara.client.android.library.store.remote.core.GetSmsReq;
import callara.client.android.library.store.remote.core.LoginReq;
import callara.client.android.library.store.remote.core.RegisterReq;

import java.util.HashMap;
import java.util.Map;

/**
 * One store call as HttpStoreManager reads it from the method's annotations and arguments.
 */
class HttpStoreRequest {
    HttpProtocolFactory.Host host;
    Class<?> clazz;
    HttpProtocolFactory.FYPBType fypbType;
    HttpProtocolFactory.Converter converter;
    String methodName;
    String tag;
    /** The @ProtocolParam values, sent as the JSON param unless bodyParams is set. */
    final Map<String, Object> protobufParams = new HashMap<>();
    String bodyParams;
    LoginReq loginReq;
    RegisterReq registerReq;
    GetSmsReq getSmsReq;
    CheckSmsReq checkSmsReq;
}
