/*
 * Declares RPC interfaces whose annotations describe each HTTP call for the foundation RPC
 * library: method, relative path, Gson form serialization and how the reply is parsed. Each
 * interface groups the calls for one backend: passport, common, XJ, captcha and country list.
 * Every method returns void and delivers the parsed reply to its Callback. Most passport calls
 * send one parameter object as the single form field "q".
 */
package com.didi.one.login.net;

import com.didi.one.login.io.BitmapDeserializer;
import com.didi.one.login.model.CaptchaVerifyParam;
import com.didi.one.login.model.ContryListResponse;
import com.didi.one.login.model.CountryRequseParam;
import com.didi.one.login.model.DriverResetPasswordParam;
import com.didi.one.login.model.GetCodeParam;
import com.didi.one.login.model.GetKeeperParam;
import com.didi.one.login.model.GetPublicKeyParam;
import com.didi.one.login.model.GetServerCode4Test;
import com.didi.one.login.model.GetTokenParamV2;
import com.didi.one.login.model.IdentityAuthParam;
import com.didi.one.login.model.PasswordParam;
import com.didi.one.login.model.PasswordVerifyParam;
import com.didi.one.login.model.PostChangePhoneNumber;
import com.didi.one.login.model.PostChangePhoneNumberVerify;
import com.didi.one.login.model.PostCheckChangePhoneNumber;
import com.didi.one.login.model.ResponseChangePhoneNumber;
import com.didi.one.login.model.ResponseChangePhoneNumberVerify;
import com.didi.one.login.model.ResponseCheckChangePhoneNumber;
import com.didi.one.login.model.ResponseInfo;
import com.didi.one.login.model.SetPasswordParam;
import com.didi.one.login.model.SmsVerifyParam;
import com.didi.one.login.model.TicketRefreshParam;
import com.didi.one.login.model.UserWithdrawParam;
import com.didichuxing.foundation.gson.GsonDeserializer;
import com.didichuxing.foundation.gson.GsonFormSerializer;
import com.didichuxing.foundation.net.rpc.http.annotation.Get;
import com.didichuxing.foundation.net.rpc.http.annotation.Post;
import com.didichuxing.foundation.rpc.RpcService;
import com.didichuxing.foundation.rpc.annotation.BodyParameter;
import com.didichuxing.foundation.rpc.annotation.Deserialization;
import com.didichuxing.foundation.rpc.annotation.Path;
import com.didichuxing.foundation.rpc.annotation.QueryParameter;
import com.didichuxing.foundation.rpc.annotation.Serialization;
import com.didichuxing.foundation.rpc.annotation.TargetThread;
import com.didichuxing.foundation.rpc.annotation.ThreadType;
import com.didichuxing.foundation.rpc.annotation.Timeout;

import java.util.Map;

public class LoginNet {

    /**
     * Each timeout here is 5000 ms for connect, read and write, and it sits on PassportService
     * only; the other interfaces declare none.
     */
    @Timeout(connectTimeout = 5000L, readTimeout = 5000L, writeTimeout = 5000L)
    public interface PassportService extends RpcService {

        /**
         * Sends a "sig" form field next to "q". fetchCode below differs only in its path.
         */
        @Post
        @Serialization(GsonFormSerializer.class)
        @Deserialization(GsonDeserializer.class)
        @Path("/login/v2/smsMtNcu")
        void fetchCodeNcu(@BodyParameter("q") GetCodeParam param, @BodyParameter("sig") String sig, Callback<ResponseInfo> callback);

        @Post
        @Serialization(GsonFormSerializer.class)
        @Deserialization(GsonDeserializer.class)
        @Path("/login/v2/smsMt")
        void fetchCode(@BodyParameter("q") GetCodeParam param, @BodyParameter("sig") String sig, Callback<ResponseInfo> callback);

        /**
         * MAIN on the callback asks for the reply on the main thread. Only the three phone-change
         * calls and getCountries carry it.
         */
        @Post
        @Serialization(GsonFormSerializer.class)
        @Deserialization(GsonDeserializer.class)
        @Path("/login/v2/changeCellCheck")
        void checkChangePhoneNumber(@BodyParameter("q") PostCheckChangePhoneNumber param, @TargetThread(ThreadType.MAIN) Callback<ResponseCheckChangePhoneNumber> callback);

        @Post
        @Serialization(GsonFormSerializer.class)
        @Deserialization(GsonDeserializer.class)
        @Path("/login/v2/changeCell")
        void changePhoneNumberVerify(@BodyParameter("q") PostChangePhoneNumberVerify param, @TargetThread(ThreadType.MAIN) Callback<ResponseChangePhoneNumberVerify> callback);

        /**
         * Uses the same path as fetchCodeNcu but sends PostChangePhoneNumber with no "sig" field,
         * and parses the reply as ResponseChangePhoneNumber.
         */
        @Post
        @Serialization(GsonFormSerializer.class)
        @Deserialization(GsonDeserializer.class)
        @Path("/login/v2/smsMtNcu")
        void changePhoneNumber(@BodyParameter("q") PostChangePhoneNumber param, @TargetThread(ThreadType.MAIN) Callback<ResponseChangePhoneNumber> callback);

        @Post
        @Serialization(GsonFormSerializer.class)
        @Deserialization(GsonDeserializer.class)
        @Path("/login/v2/sms")
        void fetchTokenV2(@BodyParameter("q") GetTokenParamV2 param, Callback<ResponseInfo> callback);

        @Post
        @Serialization(GsonFormSerializer.class)
        @Deserialization(GsonDeserializer.class)
        @Path("/login/v2/smsVerify")
        void smsVerify(@BodyParameter("q") SmsVerifyParam param, Callback<ResponseInfo> callback);

        @Post
        @Serialization(GsonFormSerializer.class)
        @Deserialization(GsonDeserializer.class)
        @Path("/login/v2/password")
        void loginByPassword(@BodyParameter("q") PasswordParam param, Callback<ResponseInfo> callback);

        @Post
        @Serialization(GsonFormSerializer.class)
        @Deserialization(GsonDeserializer.class)
        @Path("/login/v2/setpassword")
        void setPassword(@BodyParameter("q") SetPasswordParam param, Callback<ResponseInfo> callback);

        @Post
        @Serialization(GsonFormSerializer.class)
        @Deserialization(GsonDeserializer.class)
        @Path("/login/v2/resetpassword")
        void resetpassword(@BodyParameter("q") DriverResetPasswordParam param, Callback<ResponseInfo> callback);

        /**
         * The UserWithdrawParam from its Builder, including its common fields, is form-serialized
         * into "q".
         */
        @Post
        @Serialization(GsonFormSerializer.class)
        @Deserialization(GsonDeserializer.class)
        @Path("/login/v2/userWithdraw")
        void userWithdraw(@BodyParameter("q") UserWithdrawParam param, Callback<ResponseInfo> callback);

        /**
         * Takes a raw string map instead of a typed parameter object; the map still travels as
         * "q".
         */
        @Post
        @Serialization(GsonFormSerializer.class)
        @Deserialization(GsonDeserializer.class)
        @Path("/login/logout")
        void loginOut(@BodyParameter("q") Map<String, String> params, Callback<ResponseInfo> callback);

        @Post
        @Serialization(GsonFormSerializer.class)
        @Deserialization(GsonDeserializer.class)
        @Path("/login/v2/gatekeeper")
        void fetchLoginWay(@BodyParameter("q") GetKeeperParam param, Callback<ResponseInfo> callback);

        @Post
        @Serialization(GsonFormSerializer.class)
        @Deserialization(GsonDeserializer.class)
        @Path("/login/v2/captchaverify")
        void verifyCaptcha(@BodyParameter("q") CaptchaVerifyParam param, Callback<ResponseInfo> callback);

        @Post
        @Serialization(GsonFormSerializer.class)
        @Deserialization(GsonDeserializer.class)
        @Path("/login/v2/getpublickey")
        void fetchPublicKey(@BodyParameter("q") GetPublicKeyParam param, Callback<ResponseInfo> callback);

        @Post
        @Serialization(GsonFormSerializer.class)
        @Deserialization(GsonDeserializer.class)
        @Path("/login/v2/passwordVerify")
        void passwordVerify(@BodyParameter("q") PasswordVerifyParam param, Callback<ResponseInfo> callback);

        /**
         * Like logout, this path has no "/v2" segment.
         */
        @Post
        @Serialization(GsonFormSerializer.class)
        @Deserialization(GsonDeserializer.class)
        @Path("/login/refreshTicket")
        void ticketRefresh(@BodyParameter("q") TicketRefreshParam param, Callback<ResponseInfo> callback);

        @Post
        @Serialization(GsonFormSerializer.class)
        @Deserialization(GsonDeserializer.class)
        @Path("/login/smsgetmo")
        void getServerCode4Test(@BodyParameter("q") GetServerCode4Test param, Callback<ResponseInfo> callback);

        @Post
        @Serialization(GsonFormSerializer.class)
        @Deserialization(GsonDeserializer.class)
        @Path("/login/v2/driverPassword")
        void loginByPassword4Driver(@BodyParameter("q") PasswordParam param, Callback<ResponseInfo> callback);

        @Post
        @Serialization(GsonFormSerializer.class)
        @Deserialization(GsonDeserializer.class)
        @Path("/login/v2/identityAuth")
        void identityAuth4Driver(@BodyParameter("q") IdentityAuthParam param, Callback<ResponseInfo> callback);
    }

    /**
     * The only call posts a raw string map to the passenger login path.
     */
    public interface CommonService extends RpcService {
        @Post
        @Serialization(GsonFormSerializer.class)
        @Deserialization(GsonDeserializer.class)
        @Path("/passenger/login")
        void login(@BodyParameter("") Map<String, String> params, Callback<ResponseInfo> callback);
    }

    public interface XJService extends RpcService {

        /**
         * A GET call whose map entries go out as query parameters; its path matches
         * LoginAPI.API_SERVER_CODE.
         */
        @Get
        @Serialization(GsonFormSerializer.class)
        @Deserialization(GsonDeserializer.class)
        @Path("/getloginsms")
        void fetchServerCode(@QueryParameter("") Map<String, String> params, Callback<ResponseInfo> callback);
    }

    public interface CaptchaService extends RpcService {
        @Get
        @Serialization(GsonFormSerializer.class)
        @Deserialization(BitmapDeserializer.class)
        void getCaptcha(@QueryParameter("") Map<String, String> params, Callback<BitmapDeserializer.BitmapWapper> callback);
    }

    /**
     * Posts to the country list path and asks for the callback on the main thread.
     */
    public interface CountrySrevice extends RpcService {
       @Post
       @Serialization(GsonFormSerializer.class)
       @Deserialization(GsonDeserializer.class)
       @Path("/login/getCountryList")
       void getCountries(@BodyParameter("q") CountryRequseParam param, @TargetThread(ThreadType.MAIN) Callback<ContryListResponse> callback);
    }
}
